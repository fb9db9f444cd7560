-- Stand-in for the main office's data server: the tables of its database, with the column names that
-- the app's T-SQL and db/MSSQLMappings use, and the read procedures (hhGet*) that the pull calls; each
-- returns the columns of the local table it fills. Loaded into MariaDB (sql_mode ANSI_QUOTES) by
-- stubs/server/mariadb.sh and into H2 by standin.MainOfficeSqlServer. One statement per ';'.

CREATE TABLE "Salesmen" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "Salesman Name" VARCHAR(60), "Salesman Code" VARCHAR(20),
  "POPrefix" VARCHAR(10), "Email" VARCHAR(100), "Phone" VARCHAR(30), "Password" VARCHAR(60), "RecordDeleted" INT DEFAULT 0);

CREATE TABLE "Manufacturers" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "Manufacturer" VARCHAR(20), "Manufacturer Name" VARCHAR(80),
  "Address" VARCHAR(100), "City" VARCHAR(50), "StateProv" VARCHAR(20), "ZipPostal" VARCHAR(20), "Phone" VARCHAR(30), "Fax" VARCHAR(30),
  "Email" VARCHAR(100), "Web Address" VARCHAR(100), "GlobalID" VARCHAR(40), "Min Order Amt" DOUBLE, "Min ReOrder Amt" DOUBLE,
  "RecordDeleted" INT DEFAULT 0);

CREATE TABLE "Manufacturer Terms" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "ManufacturerID" INT, "Term" VARCHAR(60), "IsCreditCard" INT DEFAULT 0);

CREATE TABLE "Special Offers" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "ManufacturerID" INT, "Title" VARCHAR(80), "Message" VARCHAR(500),
  "StartDate" DATETIME, "EndDate" DATETIME);

CREATE TABLE "Customers" ("Customer ID" INT AUTO_INCREMENT PRIMARY KEY, "Bill To ID" INT,
  "Customer Name" VARCHAR(80), "Address 1" VARCHAR(100), "Address 2" VARCHAR(100), "City" VARCHAR(50), "StateProv" VARCHAR(20),
  "ZipPostal" VARCHAR(20), "Country" VARCHAR(40), "ShipPhone" VARCHAR(30), "ShipFax" VARCHAR(30), "ShipEmail" VARCHAR(100), "Residential" INT DEFAULT 0,
  "Bill Customer Name" VARCHAR(80), "Bill Address 1" VARCHAR(100), "Bill Address 2" VARCHAR(100), "Bill City" VARCHAR(50),
  "Bill StateProv" VARCHAR(20), "Bill ZipPostal" VARCHAR(20), "Bill Country" VARCHAR(40), "BillPhone" VARCHAR(30), "PrimaryPhone" VARCHAR(30), "BillFax" VARCHAR(30),
  "BillEmail" VARCHAR(100), "Division" VARCHAR(60), "IsLead" INT DEFAULT 0, "Entered By" VARCHAR(60), "Show Mode" INT DEFAULT 0,
  "RecordDeleted" INT DEFAULT 0);

CREATE TABLE "Customer Contact" ("ID" INT AUTO_INCREMENT PRIMARY KEY, "Customer ID" INT, "Contact Name" VARCHAR(80), "Title" VARCHAR(60),
  "Phone 1" VARCHAR(30), "Phone1Ex" VARCHAR(10), "Phone 2" VARCHAR(30), "Phone2Ex" VARCHAR(10), "Fax" VARCHAR(30), "ContactEmail" VARCHAR(100),
  "Salesman Name" VARCHAR(60), "Last Contacted" DATETIME, "Next Contact" DATETIME, "Memo" VARCHAR(500), "RecordDeleted" INT DEFAULT 0);

CREATE TABLE "Customer Salesmen" ("ID" INT AUTO_INCREMENT PRIMARY KEY, "Customer ID" INT, "Salesman Name" VARCHAR(60), "KeyAccount" INT DEFAULT 0,
  "RecordDeleted" INT DEFAULT 0);

CREATE TABLE "Customer Numbers" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "Customer ID" INT, "ManufacturerID" INT, "CustomerNumber" VARCHAR(30),
  "Extension" VARCHAR(10), "Terms" VARCHAR(60), "DiscountPercent" DOUBLE, "PricingMethod" VARCHAR(30), "PriceCode" VARCHAR(10),
  "MinOrderAmt" DOUBLE, "MinReOrderAmt" DOUBLE, "Notes" VARCHAR(500));

CREATE TABLE "Customer Terms" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "Customer ID" INT, "Term" VARCHAR(60), "CardNumber" VARCHAR(200),
  "CardHolder" VARCHAR(80), "CardExpiration" VARCHAR(10), "CVC" VARCHAR(200), "BillAddress" VARCHAR(100), "ZipPostal" VARCHAR(20));

CREATE TABLE "Salesman Manufacturers" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "SalesmanID" INT, "ManufacturerID" INT);

CREATE TABLE "Order Codes" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "OrderCode" VARCHAR(20), "Description" VARCHAR(80));

CREATE TABLE "Seasons" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "Seasonal Name" VARCHAR(60), "StartDate" DATETIME, "EndDate" DATETIME);

CREATE TABLE "Ship Via" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "ShipVia" VARCHAR(60), "IsAccount" INT DEFAULT 0);

CREATE TABLE "Ship Accounts" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "Customer ID" INT, "ShipVia" VARCHAR(60), "AccountName" VARCHAR(80),
  "AccountNumber" VARCHAR(40), "ContactName" VARCHAR(80), "Notes" VARCHAR(500));

CREATE TABLE "Catalog" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "ManufacturerID" INT, "CatalogNumber" VARCHAR(40), "Description" VARCHAR(200),
  "Category" VARCHAR(60), "SubCategory" VARCHAR(60), "UnitPrice" DOUBLE, "UnitQty" INT DEFAULT 1, "Minimum" INT DEFAULT 0,
  "QtyIncrement" INT DEFAULT 1, "QtyOnHand" INT DEFAULT 0, "ProductCode" VARCHAR(40), "ProductCodeAlternate1" VARCHAR(40),
  "ProductCodeAlternate2" VARCHAR(40), "PicturePath" VARCHAR(300), "NextAvailableDate" DATETIME, "DefaultShipDate" DATETIME,
  "DefaultCancelDate" DATETIME, "ActiveItem" INT DEFAULT 1, "RecordDeleted" INT DEFAULT 0);

CREATE TABLE "Catalog SCS" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "ManufacturerID" INT, "CatalogNumber" VARCHAR(40), "Size" VARCHAR(20),
  "Color" VARCHAR(40), "Style" VARCHAR(40));

CREATE TABLE "Catalog Price Structure" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "ManufacturerID" INT, "CatalogNumber" VARCHAR(40),
  "LowRange" INT, "HighRange" INT, "Price" DOUBLE);

CREATE TABLE "Catalog Price Code" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "ManufacturerID" INT, "CatalogNumber" VARCHAR(40),
  "PriceCode" VARCHAR(10), "Price" DOUBLE);

CREATE TABLE "Options" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "Name" VARCHAR(60), "Value" VARCHAR(200));

CREATE TABLE "Divisions" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "Division" VARCHAR(60));

CREATE TABLE "Orders" ("OrderID" INT AUTO_INCREMENT PRIMARY KEY, "PO" VARCHAR(40), "Manufacturer" VARCHAR(20), "Customer ID" INT,
  "Customer Ship ID" INT, "CustomerName" VARCHAR(80), "ShipToAddress1" VARCHAR(100), "ShipToAddress2" VARCHAR(100), "ShipToCity" VARCHAR(50),
  "ShipToStateProv" VARCHAR(20), "ShipToZipPostal" VARCHAR(20), "OrderDate" DATETIME, "ShipDate" DATETIME, "CancelDate" DATETIME,
  "OrderTotal" DOUBLE DEFAULT 0, "OrderCode" VARCHAR(20), "OrderType" VARCHAR(20), "OrderWriterCode" VARCHAR(20), "Terms" VARCHAR(60),
  "ShipVia" VARCHAR(60), "Notes" VARCHAR(500), "SpecialInstructions" VARCHAR(500), "AcceptBackOrders" INT DEFAULT 1,
  "OrderDiscount" DOUBLE DEFAULT 0, "Seasonal Name" VARCHAR(60), "OrderLink" VARCHAR(100), "BuyerName" VARCHAR(80), "CardNumber" VARCHAR(200),
  "NewAccount" INT DEFAULT 0, "Show Mode" INT DEFAULT 0, "Salesman Name" VARCHAR(60), "Sman Name Paid" VARCHAR(60), "RecordDeleted" INT DEFAULT 0);

CREATE TABLE "OrderDetail" ("RecordID" INT AUTO_INCREMENT PRIMARY KEY, "OrderID" INT, "CatalogNumber" VARCHAR(40), "Description" VARCHAR(300),
  "Size" VARCHAR(20), "Style" VARCHAR(40), "Color" VARCHAR(40), "UnitPrice" DOUBLE, "ItemDiscount" DOUBLE DEFAULT 0, "Qty" DOUBLE,
  "UnitQty" INT DEFAULT 1, "RecordDeleted" INT DEFAULT 0);

CREATE PROCEDURE hhGetSalespeople() SELECT "RecordID", "Salesman Name" AS "OriginalID", "Salesman Name" AS "SalespersonName",
  "Salesman Code" AS "SalespersonID", "POPrefix", "Email", "Phone" AS "phoneNumber", "Password" FROM "Salesmen" WHERE "RecordDeleted" = 0;

CREATE PROCEDURE hhGetManufacturers() SELECT "RecordID", "Manufacturer" AS "OriginalID", "Manufacturer" AS "ManufacturerCode",
  "Manufacturer Name" AS "ManufacturerName", "Address", "City", "StateProv", "ZipPostal", "Phone", "Fax", "Email", "Web Address" AS "WebAddress",
  "GlobalID", "Min Order Amt" AS "MinOrderAmt", "Min ReOrder Amt" AS "MinReOrderAmt" FROM "Manufacturers" WHERE "RecordDeleted" = 0;

CREATE PROCEDURE hhGetManufacturerTerms() SELECT "RecordID", "RecordID" AS "OriginalID", "ManufacturerID", "Term", "IsCreditCard" AS "isCreditCard"
  FROM "Manufacturer Terms";

CREATE PROCEDURE hhGetManufacturerSpecialOffers() SELECT "RecordID", "RecordID" AS "OriginalID", "ManufacturerID", "Title", "Message",
  "StartDate", "EndDate" FROM "Special Offers";

CREATE PROCEDURE hhGetCustomers() SELECT "Customer ID" AS "RecordID", "Customer ID" AS "OriginalID", "Bill Customer Name" AS "CustomerName",
  "Bill Address 1" AS "Address1", "Bill Address 2" AS "Address2", "Bill City" AS "City", "Bill StateProv" AS "StateProv",
  "Bill ZipPostal" AS "ZipPostal", "Bill Country" AS "Country", "BillPhone" AS "PhoneNumber", "BillFax" AS "Fax", "BillEmail" AS "Email",
  "Division" AS "DivisionName", "IsLead" FROM "Customers" WHERE "RecordDeleted" = 0 AND "Bill To ID" IS NULL;

CREATE PROCEDURE hhGetCustomerShip() SELECT "Customer ID" AS "RecordID", "Customer ID" AS "OriginalID",
  COALESCE("Bill To ID", "Customer ID") AS "CustomerID", "Customer Name" AS "CustomerName", "Address 1" AS "Address1",
  "Address 2" AS "Address2", "City", "StateProv", "ZipPostal", "Country", "ShipPhone" AS "PhoneNumber", "ShipFax" AS "Fax",
  "ShipEmail" AS "Email", "Residential" AS "isResidential" FROM "Customers" WHERE "RecordDeleted" = 0;

CREATE PROCEDURE hhGetCustomerContacts() SELECT "ID" AS "RecordID", "ID" AS "OriginalID", "Customer ID" AS "CustomerID",
  "Contact Name" AS "ContactName", "Title", "Phone 1" AS "PhoneNumber", "Phone 2" AS "PhoneNumberAlternate", "Fax", "ContactEmail" AS "Email",
  "Last Contacted" AS "LastContactDate", "Next Contact" AS "NextContactDate", "Memo" AS "Notes" FROM "Customer Contact" WHERE "RecordDeleted" = 0;

CREATE PROCEDURE hhGetCustomerNumbers() SELECT "RecordID", "RecordID" AS "OriginalID", "Customer ID" AS "CustomerID", "ManufacturerID",
  "CustomerNumber", "Extension", "Terms", "DiscountPercent", "PricingMethod", "PriceCode", "MinOrderAmt", "MinReOrderAmt", "Notes"
  FROM "Customer Numbers";

CREATE PROCEDURE hhGetCustomerSalespeople() SELECT cs."ID" AS "RecordID", CONCAT(cs."Salesman Name", '_', cs."Customer ID") AS "OriginalID",
  cs."Customer ID" AS "CustomerID", s."RecordID" AS "SalespersonID", cs."KeyAccount" AS "IsSecondary" FROM "Customer Salesmen" cs
  JOIN "Salesmen" s ON s."Salesman Name" = cs."Salesman Name" WHERE cs."RecordDeleted" = 0;

CREATE PROCEDURE hhGetCustomerTerms() SELECT "RecordID", "RecordID" AS "OriginalID", "Customer ID" AS "CustomerID", "Term", "CardNumber",
  "CardHolder", "CardExpiration", "CVC", "BillAddress", "ZipPostal" FROM "Customer Terms";

CREATE PROCEDURE hhGetSalespersonManufacturers() SELECT "RecordID", "RecordID" AS "OriginalID", "SalesmanID" AS "SalespersonID", "ManufacturerID"
  FROM "Salesman Manufacturers";

CREATE PROCEDURE hhGetOrderCodes() SELECT "RecordID", "RecordID" AS "OriginalID", "OrderCode", "Description" FROM "Order Codes";

CREATE PROCEDURE hhGetSeasons() SELECT "RecordID", "RecordID" AS "OriginalID", "Seasonal Name" AS "SeasonalName", "StartDate", "EndDate"
  FROM "Seasons";

CREATE PROCEDURE hhGetShipVias() SELECT "RecordID", "RecordID" AS "OriginalID", "ShipVia", "IsAccount" FROM "Ship Via";

CREATE PROCEDURE hhGetCustomerShipAccounts() SELECT "RecordID", "RecordID" AS "OriginalID", "Customer ID" AS "CustomerID", "ShipVia",
  "AccountName", "AccountNumber", "ContactName", "Notes" FROM "Ship Accounts";

CREATE PROCEDURE hhGetCatalog() SELECT "RecordID", "RecordID" AS "OriginalID", "ManufacturerID", "CatalogNumber", "Description", "Category",
  "SubCategory", "UnitPrice", "UnitQty", "Minimum", "QtyIncrement", "QtyOnHand", "ProductCode", "ProductCodeAlternate1",
  "ProductCodeAlternate2", "PicturePath", "NextAvailableDate", "DefaultShipDate", "DefaultCancelDate", "ActiveItem"
  FROM "Catalog" WHERE "RecordDeleted" = 0;

CREATE PROCEDURE hhGetCatalogSizeColorStyle() SELECT "RecordID", "RecordID" AS "OriginalID", "ManufacturerID", "CatalogNumber", "Size",
  "Color", "Style" FROM "Catalog SCS";

CREATE PROCEDURE hhGetCatalogPriceStructure() SELECT "RecordID", "RecordID" AS "OriginalID", "ManufacturerID", "CatalogNumber", "LowRange",
  "HighRange", "Price" FROM "Catalog Price Structure";

CREATE PROCEDURE hhGetCatalogPriceCode() SELECT "RecordID", "RecordID" AS "OriginalID", "ManufacturerID", "CatalogNumber", "PriceCode", "Price"
  FROM "Catalog Price Code";

CREATE PROCEDURE hhGetOptions() SELECT "RecordID", "RecordID" AS "OriginalID", "Name" AS "name", "Value" AS "value" FROM "Options";

CREATE PROCEDURE hhGetDivisions() SELECT "RecordID", "RecordID" AS "OriginalID", "Division" AS "DivisionName" FROM "Divisions";

CREATE PROCEDURE hhGetReportOrders() SELECT o."OrderID" AS "RecordID", o."OrderID" AS "AlternateID", o."PO", o."Customer ID" AS "CustomerID",
  o."Customer ID" AS "OriginalCustomerID", c."Bill Customer Name" AS "CustomerName", o."CustomerName" AS "ShipCustomerName",
  m."RecordID" AS "ManufacturerID", o."Manufacturer" AS "OriginalManufacturerID", m."Manufacturer Name" AS "ManufacturerName", o."OrderDate",
  o."ShipDate", o."OrderTotal", o."OrderCode", o."OrderType", o."OrderWriterCode" AS "OrderWriter", o."Salesman Name" AS "Salesperson",
  o."Salesman Name" AS "OriginalSalespersonID" FROM "Orders" o LEFT JOIN "Customers" c ON c."Customer ID" = o."Customer ID"
  LEFT JOIN "Manufacturers" m ON m."Manufacturer" = o."Manufacturer" WHERE o."RecordDeleted" = 0;

CREATE PROCEDURE hhGetReportOrderDetails() SELECT d."RecordID", o."OrderID" AS "AlternateID", o."Customer ID" AS "CustomerID",
  o."Customer ID" AS "OriginalCustomerID", m."RecordID" AS "ManufacturerID", o."Manufacturer" AS "OriginalManufacturerID",
  m."Manufacturer Name" AS "ManufacturerName", d."CatalogNumber", d."Description", d."UnitPrice", d."Qty" AS "Quantity",
  d."Qty" * d."UnitPrice" AS "SubTotal", s."RecordID" AS "SalespersonID", o."Salesman Name" AS "OriginalSalespersonID"
  FROM "OrderDetail" d JOIN "Orders" o ON o."OrderID" = d."OrderID" LEFT JOIN "Manufacturers" m ON m."Manufacturer" = o."Manufacturer"
  LEFT JOIN "Salesmen" s ON s."Salesman Name" = o."Salesman Name" WHERE d."RecordDeleted" = 0 AND o."RecordDeleted" = 0;
