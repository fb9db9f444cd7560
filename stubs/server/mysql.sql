-- Stand-in for the MktTime MySQL data server, the part only MySQL has: the markettimedb tables that the
-- company-logo query reads, and the write procedures that OrderSubmitProcess calls with "call". Loaded
-- after mainoffice.sql by stubs/server/mariadb.sh (sql_mode ANSI_QUOTES). standin.MainOfficeProcedures
-- does the same work for the SQL Server stand-in. Dates come in as MM/dd/yyyy text.

CREATE TABLE "parameter" ("Name" VARCHAR(60) PRIMARY KEY, "Value" VARCHAR(300));
CREATE TABLE "repgroup" ("RecordID" VARCHAR(40) PRIMARY KEY, "LogoPath" VARCHAR(300));

DELIMITER //

CREATE PROCEDURE hhInsertNewCustomer(IN pName VARCHAR(80), IN pAddress1 VARCHAR(100), IN pAddress2 VARCHAR(100), IN pCity VARCHAR(50),
  IN pState VARCHAR(20), IN pZip VARCHAR(20), IN pPhone VARCHAR(30), IN pFax VARCHAR(30), IN pEmail VARCHAR(100), IN sName VARCHAR(80),
  IN sAddress1 VARCHAR(100), IN sAddress2 VARCHAR(100), IN sCity VARCHAR(50), IN sState VARCHAR(20), IN sZip VARCHAR(20), IN sPhone VARCHAR(30),
  IN sFax VARCHAR(30), IN sEmail VARCHAR(100), IN pDivision VARCHAR(60), IN pIsLead INT, IN pBillToID INT, IN pRepName VARCHAR(60), IN pShowMode INT)
BEGIN
  INSERT INTO "Customers" ("Bill To ID", "Bill Customer Name", "Bill Address 1", "Bill Address 2", "Bill City", "Bill StateProv", "Bill ZipPostal",
    "BillPhone", "BillFax", "BillEmail", "Customer Name", "Address 1", "Address 2", "City", "StateProv", "ZipPostal", "ShipPhone", "ShipFax",
    "ShipEmail", "Division", "IsLead", "Entered By", "Show Mode")
  VALUES (pBillToID, pName, pAddress1, pAddress2, pCity, pState, pZip, pPhone, pFax, pEmail, sName, sAddress1, sAddress2, sCity, sState, sZip,
    sPhone, sFax, sEmail, pDivision, pIsLead, pRepName, pShowMode);
  SET @newID = LAST_INSERT_ID();
  IF pBillToID IS NULL THEN
    INSERT INTO "Customer Salesmen" ("Customer ID", "Salesman Name") SELECT @newID, "Salesman Name" FROM "Salesmen" WHERE "Salesman Name" = pRepName;
  END IF;
  SELECT COALESCE(pBillToID, @newID) AS "CustomerID", @newID AS "CustomerShipID";
END //

CREATE PROCEDURE hhUpdateCustomer(IN pName VARCHAR(80), IN pAddress1 VARCHAR(100), IN pAddress2 VARCHAR(100), IN pCity VARCHAR(50),
  IN pState VARCHAR(20), IN pZip VARCHAR(20), IN pEmail VARCHAR(100), IN pDivision VARCHAR(60), IN pPhone VARCHAR(30), IN pFax VARCHAR(30),
  IN sName VARCHAR(80), IN sAddress1 VARCHAR(100), IN sAddress2 VARCHAR(100), IN sCity VARCHAR(50), IN sState VARCHAR(20), IN sZip VARCHAR(20),
  IN sEmail VARCHAR(100), IN sPhone VARCHAR(30), IN sFax VARCHAR(30), IN pIsLead INT, IN pID INT, IN pShipID INT, IN pRepName VARCHAR(60))
BEGIN
  UPDATE "Customers" SET "Bill Customer Name" = pName, "Bill Address 1" = pAddress1, "Bill Address 2" = pAddress2, "Bill City" = pCity,
    "Bill StateProv" = pState, "Bill ZipPostal" = pZip, "BillEmail" = pEmail, "Division" = pDivision, "BillPhone" = pPhone, "BillFax" = pFax,
    "IsLead" = pIsLead WHERE "Customer ID" = pID;
  UPDATE "Customers" SET "Customer Name" = sName, "Address 1" = sAddress1, "Address 2" = sAddress2, "City" = sCity, "StateProv" = sState,
    "ZipPostal" = sZip, "ShipEmail" = sEmail, "ShipPhone" = sPhone, "ShipFax" = sFax WHERE "Customer ID" = pShipID;
END //

CREATE PROCEDURE hhUpdateCustomerContact(IN pName VARCHAR(80), IN pEmail VARCHAR(100), IN pFax VARCHAR(30), IN pLastContact VARCHAR(20),
  IN pNextContact VARCHAR(20), IN pNotes VARCHAR(500), IN pPhone VARCHAR(30), IN pPhone2 VARCHAR(30), IN pContactRep VARCHAR(60),
  IN pTitle VARCHAR(60), IN pID INT, IN pCustomerID INT, IN pRepName VARCHAR(60))
BEGIN
  IF pID IS NULL THEN
    INSERT INTO "Customer Contact" ("Customer ID", "Contact Name", "Title", "Phone 1", "Phone 2", "Fax", "ContactEmail", "Salesman Name",
      "Last Contacted", "Next Contact", "Memo")
    VALUES (pCustomerID, pName, pTitle, pPhone, pPhone2, pFax, pEmail, COALESCE(pContactRep, pRepName), STR_TO_DATE(pLastContact, '%m/%d/%Y'),
      STR_TO_DATE(pNextContact, '%m/%d/%Y'), pNotes);
    SET pID = LAST_INSERT_ID();
  ELSE
    UPDATE "Customer Contact" SET "Contact Name" = pName, "Title" = pTitle, "Phone 1" = pPhone, "Phone 2" = pPhone2, "Fax" = pFax,
      "ContactEmail" = pEmail, "Last Contacted" = STR_TO_DATE(pLastContact, '%m/%d/%Y'), "Next Contact" = STR_TO_DATE(pNextContact, '%m/%d/%Y'),
      "Memo" = pNotes WHERE "ID" = pID;
  END IF;
  SELECT pID AS "ContactID";
END //

CREATE PROCEDURE hhUpdateCustomerNumber(IN pNumber VARCHAR(30), IN pExtension VARCHAR(10), IN pTerms VARCHAR(60), IN pDiscount VARCHAR(20),
  IN pPricingMethod VARCHAR(30), IN pPriceCode VARCHAR(10), IN pMinOrder DOUBLE, IN pMinReOrder DOUBLE, IN pNotes VARCHAR(500), IN pID VARCHAR(20),
  IN pManufacturer VARCHAR(20), IN pCustomerID VARCHAR(20), IN pLocalCustomerID VARCHAR(20))
BEGIN
  IF pID IS NULL THEN
    INSERT INTO "Customer Numbers" ("Customer ID", "ManufacturerID", "CustomerNumber", "Extension", "Terms", "DiscountPercent", "PricingMethod",
      "PriceCode", "MinOrderAmt", "MinReOrderAmt", "Notes")
    SELECT pCustomerID, "RecordID", pNumber, pExtension, pTerms, pDiscount, pPricingMethod, pPriceCode, pMinOrder, pMinReOrder, pNotes
    FROM "Manufacturers" WHERE "Manufacturer" = pManufacturer;
    SET pID = LAST_INSERT_ID();
  ELSE
    UPDATE "Customer Numbers" SET "CustomerNumber" = pNumber, "Extension" = pExtension, "Terms" = pTerms, "DiscountPercent" = pDiscount,
      "PricingMethod" = pPricingMethod, "PriceCode" = pPriceCode, "MinOrderAmt" = pMinOrder, "MinReOrderAmt" = pMinReOrder, "Notes" = pNotes
      WHERE "RecordID" = pID;
  END IF;
  SELECT pID AS "CustomerNumberID";
END //

CREATE PROCEDURE hhInsertOrderHeader(IN pManufacturer VARCHAR(20), IN pCustomerID INT, IN pPO VARCHAR(40), IN pOrderWriter VARCHAR(20),
  IN pShipDate VARCHAR(20), IN pOrderDate VARCHAR(20), IN pTerms VARCHAR(60), IN pShipVia VARCHAR(60), IN pShipName VARCHAR(80),
  IN pShipAddress1 VARCHAR(100), IN pShipAddress2 VARCHAR(100), IN pShipCity VARCHAR(50), IN pShipState VARCHAR(20), IN pShipZip VARCHAR(20),
  IN pBuyer VARCHAR(80), IN pCompanyCode VARCHAR(20), IN pCardNumber VARCHAR(200), IN pLineNumber VARCHAR(20), IN pCommission VARCHAR(20),
  IN pNotes VARCHAR(500), IN pInstructions VARCHAR(500), IN pCancelDate VARCHAR(20), IN pBackOrders INT, IN pNewAccount INT, IN pDiscount DOUBLE,
  IN pSeason VARCHAR(60), IN pOrderCode VARCHAR(20), IN pSysCode VARCHAR(20), IN pHardCode VARCHAR(20), IN pOrderType VARCHAR(20),
  IN pOrderID INT, IN pShowMode INT, IN pShipID INT, IN pOrderLink VARCHAR(100))
BEGIN
  IF pOrderID IS NULL THEN
    INSERT INTO "Orders" ("PO") VALUES (pPO);
    SET pOrderID = LAST_INSERT_ID();
  END IF;
  UPDATE "Orders" SET "Manufacturer" = pManufacturer, "Customer ID" = pCustomerID, "Customer Ship ID" = pShipID, "PO" = pPO,
    "OrderWriterCode" = pOrderWriter, "ShipDate" = STR_TO_DATE(pShipDate, '%m/%d/%Y'), "OrderDate" = STR_TO_DATE(pOrderDate, '%m/%d/%Y'),
    "CancelDate" = STR_TO_DATE(pCancelDate, '%m/%d/%Y'), "Terms" = pTerms, "ShipVia" = pShipVia, "CustomerName" = pShipName,
    "ShipToAddress1" = pShipAddress1, "ShipToAddress2" = pShipAddress2, "ShipToCity" = pShipCity, "ShipToStateProv" = pShipState,
    "ShipToZipPostal" = pShipZip, "BuyerName" = pBuyer, "CardNumber" = pCardNumber, "Notes" = pNotes, "SpecialInstructions" = pInstructions,
    "AcceptBackOrders" = pBackOrders, "NewAccount" = pNewAccount, "OrderDiscount" = pDiscount, "Seasonal Name" = pSeason,
    "OrderCode" = pOrderCode, "OrderType" = pOrderType, "Show Mode" = pShowMode, "OrderLink" = pOrderLink,
    "Salesman Name" = (SELECT MIN("Salesman Name") FROM "Salesmen" WHERE "Salesman Code" = pOrderWriter)
    WHERE "OrderID" = pOrderID;
  SELECT pOrderID AS "OrderID";
END //

CREATE PROCEDURE hhClearExistingDetailsForOrder(IN pOrderID INT)
BEGIN
  DELETE FROM "OrderDetail" WHERE "OrderID" = pOrderID;
END //

CREATE PROCEDURE hhInsertOrderDetail(IN pOrderID INT, IN pQty DOUBLE, IN pCatalogNumber VARCHAR(40), IN pDescription VARCHAR(300),
  IN pPrice DOUBLE, IN pUnitQty INT, IN pSize VARCHAR(20), IN pColor VARCHAR(40), IN pStyle VARCHAR(40), IN pDiscount DOUBLE, IN pDetailID INT)
BEGIN
  INSERT INTO "OrderDetail" ("OrderID", "Qty", "CatalogNumber", "Description", "UnitPrice", "UnitQty", "Size", "Color", "Style", "ItemDiscount")
  VALUES (pOrderID, pQty, pCatalogNumber, pDescription, pPrice, pUnitQty, pSize, pColor, pStyle, pDiscount);
  SET @newID = LAST_INSERT_ID();
  UPDATE "Orders" SET "OrderTotal" = (SELECT SUM("Qty" * "UnitPrice") FROM "OrderDetail" WHERE "OrderID" = pOrderID) WHERE "OrderID" = pOrderID;
  SELECT @newID AS "DetailID";
END //

DELIMITER ;
