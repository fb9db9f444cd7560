/*
 * Hosts catalog browsing, manufacturer special offers and item editing as fragments in one
 * container, switching among them through navigateTo with an integer code and a variable list of
 * extras. onCreate reads the salesperson and a navigation target from the intent extras. When both
 * a catalog number and a manufacturer ID are supplied, it looks the item up in the database and
 * opens it for editing, falling back to the browse list. The fragment last added is kept in a
 * field that back handling and the view-toggle menu actions rely on.
 */
package com.android.reptime;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.fragments.CatalogSelectFragment;
import com.android.reptime.fragments.EditItemFragment;
import com.android.reptime.fragments.IFragmentInteractionListener;
import com.android.reptime.fragments.ViewSpecialOffersFragment;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.AbstractTable;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.tblObjects.CatalogSizeColorStyle;
import com.android.reptime.tblObjects.CustomerTerms;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Manufacturer;
import com.android.reptime.tblObjects.ManufacturerSpecialOffers;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.StringUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts the catalog browsing, special offers and
 * item editing screens
 */
public class ManufacturersActivity extends ActionBarActivity implements IFragmentInteractionListener {

	/**
	 * Set only from the "argCurrentUser" intent extra and left null when it is absent; navigateTo
	 * passes it into every fragment it builds.
	 */
	private Salesperson currentUser;
	public static final String ARG_NAVIGATE_TO = "NavigateToArgument";
	public static final String ARG_CATALOG_NUMBER = "argCatalogNumber";
	public static final String ARG_MANUFACTURER_ID = "argOriginalManufacturerID";
	public static final String ARG_CALLING_ACTIVITY = "argCallingActivity";
	/**
	 * Codes that navigateTo switches on; onCreate reads one from the ARG_NAVIGATE_TO extra with
	 * getInt.
	 */
	public static final int NAVIGATION_ITEM_POSITION_HOME_SCREEN = -1;
	public static final int NAVIGATION_ITEM_POSITION_BROWSE_ITEMS = 59;
	public static final int NAVIGATION_ITEM_POSITION_BROWSE_OFFERS = 256;
	public static final int NAVIGATION_ITEM_POSITION_EDIT_ITEM = 30002;
	/**
	 * Replaced each time navigateTo adds a fragment; its tag is what isCurrentFragment compares
	 * against.
	 */
	private Fragment currentFragment;
	
	/**
	 * The number, order and types of the extras pick the fragment factory, so callers must match
	 * one of the shapes below exactly.
	 */
	public void navigateTo(int navigateTo, @Nullable Serializable... extras) {
		Bundle localBundle = new Bundle();
		// The user goes into the bundle and is read back from it to build each fragment.
		localBundle.putSerializable("argCurrentUser", getCurrentUser());
		// Becomes the fragment's tag, which is later compared in onBackPressed through
		// isCurrentFragment.
		java.lang.String str = "";

		Fragment fragment = null;
		FragmentTransaction transaction = null;
		switch (navigateTo) {
		// This case starts HomeActivity, so no fragment is added. Unknown values also leave the
		// fragment null and do nothing.
		case NAVIGATION_ITEM_POSITION_HOME_SCREEN:
			ActivityUtil.showScreen(this, HomeActivity.class, localBundle);
			break;
		case NAVIGATION_ITEM_POSITION_BROWSE_ITEMS:
			// Two extras are (search key, manufacturer ID), for example ("ABC-12", 7) from
			// navigateToCatalogViewScreen.
			if (extras != null && extras.length == 2) {
				String searchKey = (String) extras[0];
				// Unboxes an Integer; any other boxed type throws ClassCastException.
				int manufacturerId = (int) extras[1];
				fragment = CatalogSelectFragment.newInstance((Salesperson) localBundle.getSerializable("argCurrentUser"),
						searchKey, manufacturerId);
			} else if (extras != null && extras.length == 3) {
				int manufacturerId = (int) extras[0];
				String searchKey = (String) extras[1];
				fragment = CatalogSelectFragment.newInstance((Salesperson) localBundle.getSerializable("argCurrentUser"),
						manufacturerId, searchKey);
			} else if (extras != null && extras.length == 1) {
				int manufacturerId = (int) extras[0];
				fragment = CatalogSelectFragment.newInstance((Salesperson) localBundle.getSerializable("argCurrentUser"), null, manufacturerId);
			} else {
				fragment = CatalogSelectFragment.newInstance((Salesperson) localBundle.getSerializable("argCurrentUser"));
			}
			str = "CatalogSelectFragment";
			break;
		case NAVIGATION_ITEM_POSITION_BROWSE_OFFERS:
			// Loads every offer from the database before the fragment is built.
			ArrayList offersList = getAllMfgOffers();
			fragment = ViewSpecialOffersFragment.newInstance(offersList);
			str = "ViewSpecialOffersFragment";
			break;
		case NAVIGATION_ITEM_POSITION_EDIT_ITEM:
			// Needs a Catalog first; a Manufacturer second picks the two- or three-argument
			// factory, and a third extra is cast to String.
			if (extras.length == 2 && extras[0] instanceof Catalog && extras[1] instanceof Manufacturer) {
				fragment = EditItemFragment.newInstance((Catalog) extras[0], (Manufacturer) extras[1]);
			} else if (extras.length == 3 && extras[0] instanceof Catalog && extras[1] instanceof Manufacturer) {
				fragment = EditItemFragment.newInstance((Catalog) extras[0], (Manufacturer) extras[1], (String) extras[2]);
			} else {
				fragment = EditItemFragment.newInstance((Catalog) extras[0]);
			}
			str = "EditItemFragment";
			break;
		}
			
		// Unknown codes and the home case leave fragment null, so no transaction runs and
		// currentFragment keeps its old value.
		if (fragment != null) {
			transaction = getSupportFragmentManager().beginTransaction();
			// Added under the tag in str so later tag checks can identify which screen is showing.
			transaction.add(R.id.activity_browse_products, fragment, str);
			currentFragment = fragment;
			transaction.commit();
			transaction.show(fragment);
		}
	}
	
    /**
     * From the edit screen, going back rebuilds the item list for the item's manufacturer and the
     * search text it was found with. If the activity was started from ReportActivity, the default
     * back handling runs instead.
     */
    @Override
    public void onBackPressed() {
    	// If the Edit Item screen is showing and the user didn't come from the report screen, go back to the item list
    	if (isCurrentFragment("EditItemFragment") && !this.getCallingActivity().getClassName().equals(ReportActivity.class.getName())) {
        	EditItemFragment currentFragment = (EditItemFragment) new EditItemFragment();
        	currentFragment = (EditItemFragment) this.currentFragment;
        	// Return the user to the List Items screen.
        	int manufacturerId = safeLongToInt(currentFragment.getItem().getManufacturerID());
        	String searchText = currentFragment.getItemSearchText();
        	// Three extras select the (manufacturer ID, search text) branch of navigateTo.
        	navigateTo(NAVIGATION_ITEM_POSITION_BROWSE_ITEMS, manufacturerId, searchText, null);
    	} else {
        	super.onBackPressed();
    	}
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_products);
		
		Bundle extras = this.getIntent().getExtras();
		
		// Runs on every create, before any fragment is shown.
		initImageLoader();
		
		// Check to see if there was a salesperson passed to this activity.
		if(extras != null && extras.containsKey("argCurrentUser")) {
			currentUser = (Salesperson) extras.getSerializable("argCurrentUser");
		}

		// Without ARG_NAVIGATE_TO nothing is added and the container stays empty.
		if (extras != null && extras.containsKey(ARG_NAVIGATE_TO)) {
			// If a catalog number and manufacturer were passed, try to open that item.
			if (extras.containsKey(ARG_MANUFACTURER_ID) && extras.containsKey(ARG_CATALOG_NUMBER)) {
				// On this path the ARG_NAVIGATE_TO value itself is not used.
				navigateToCatalogViewScreen(extras);
			} else {
				navigateTo(extras.getInt(ARG_NAVIGATE_TO));
			}
		}	
	}

	/**
	 * Both view actions cast currentFragment to CatalogSelectFragment and hand it the menu item to
	 * switch between grid and list display.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A null item is treated as the home button.
		int id = android.R.id.home;
		if (item != null) {
			id = item.getItemId();
		}

		switch (id) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.action_catalog_grid_view:
			((CatalogSelectFragment)currentFragment).toggleItemView(item);
			return true;
		case R.id.action_catalog_list_view:
			((CatalogSelectFragment)currentFragment).toggleItemView(item);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The inner join drops offers whose ManufacturerID matches no Manufacturer row, and results
	 * are sorted by manufacturer name. The cursor is turned into table objects by
	 * getListFromCursor.
	 */
	private ArrayList<ITable> getAllMfgOffers() {
    	SQLiteHandler handler = new SQLiteHandler(this);
    	String[] args = null;
    	String manufacturerOffersSql = "SELECT ManufacturerSpecialOffers.* FROM ManufacturerSpecialOffers "
    			+ " INNER JOIN Manufacturer "
    			+ " ON ManufacturerSpecialOffers.ManufacturerID = Manufacturer.RecordID"
    			+ " ORDER BY Manufacturer.ManufacturerName";
    	Cursor offersCursor = handler.rawQuery(manufacturerOffersSql, args);
    	
		ManufacturerSpecialOffers offers = new ManufacturerSpecialOffers();
		ArrayList<ITable> offerList = offers.getListFromCursor(offersCursor);
		return offerList;
	}

	/**
	 * Narrows a long only when it fits. For example, 42 returns 42, while 2147483648
	 * (Integer.MAX_VALUE + 1) throws IllegalArgumentException.
	 */
	public int safeLongToInt(long l) {
		if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
			throw new IllegalArgumentException
					(l + " cannot be cast to int without changing its value.");
		}
		return (int) l;
	}
    
    public Salesperson getCurrentUser() {
		return this.currentUser;
	}
    
    /**
     * Loads run at reduced thread priority, each image is kept at one size in memory, and the disk
     * cache uses MD5-named files up to 100 MB. LIFO ordering serves the newest requests first.
     */
    private void initImageLoader() {
        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.diskCacheSize(100 * 1024 * 1024) // 100 MB
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs() // Remove on production build
			.build();
        ImageLoader.getInstance().init(config);
    }
    
    /**
     * Returns false when there is no current fragment or exactly one of the two tags is null;
     * otherwise the tags are compared with equals.
     */
    private boolean isCurrentFragment(String tag) {
    	boolean valid = (currentFragment != null &&
    					((currentFragment.getTag() != null || tag == null) &&
    					(currentFragment.getTag() == null || tag != null)));
    	if (!valid) {
    		return false;
    	}
    	return currentFragment.getTag().equals(tag);
    }
    
    /**
     * Exactly one match with a non-empty catalog number opens the edit screen. No result, zero
     * matches or several matches fall back to the item list, searching on the catalog number
     * within that manufacturer.
     */
    private void navigateToCatalogViewScreen(Bundle extras) {
    	String catalogNumber = extras.getString(ARG_CATALOG_NUMBER);
    	int manufacturerId = extras.getInt(ARG_MANUFACTURER_ID);
		ArrayList<Catalog> catalogItemList = tryLocatingItemForEdit(catalogNumber, manufacturerId);
		if (catalogItemList == null || catalogItemList.size() != 1 || StringUtil.isEmptyString(catalogItemList.get(0).getCatalogNumber())) {
			navigateTo(NAVIGATION_ITEM_POSITION_BROWSE_ITEMS, extras.getString(ARG_CATALOG_NUMBER), extras.getInt(ARG_MANUFACTURER_ID));
		} else {
			Manufacturer manufacturer = null;
			try {
				// A failed manufacturer lookup is logged and leads to the same list fallback, so
				// the user still lands on a screen.
				manufacturer = (Manufacturer) AbstractTable.findByID(catalogItemList.get(0).getManufacturerID(), "Manufacturer", this);
				navigateTo(NAVIGATION_ITEM_POSITION_EDIT_ITEM, catalogItemList.get(0), manufacturer);
			} catch (Exception e) {
				RTLogger.e(getClass(), "Error locating manufacturer with ID " + catalogItemList.get(0).getManufacturerID(), e);
				navigateTo(NAVIGATION_ITEM_POSITION_BROWSE_ITEMS, extras.getString(ARG_CATALOG_NUMBER), extras.getInt(ARG_MANUFACTURER_ID));
			}
		}
    }
    
	/**
	 * Matches rows on both catalog number and manufacturer ID, the ID being passed as text. Any
	 * exception is logged and null is returned, which the caller treats as no match.
	 */
	private ArrayList<Catalog> tryLocatingItemForEdit(String catalogNumber, int manufacturerID) {
		try {
			SQLiteHandler handler = SQLiteHandler.getInstance(this);
			String[] fieldNames = {"CatalogNumber", "ManufacturerID"};
			String[] fieldValues = {catalogNumber, "" + manufacturerID};
			ArrayList<Catalog> catalogArrayList = (ArrayList<Catalog>) handler.getAllInTable(Catalog.class.getName(), fieldNames, fieldValues);
			return catalogArrayList;
		} catch (Exception exception) {
			RTLogger.e(getClass(), "Error locating item for edit", exception);
		}
		return null;
	}
    
    public void setActionBarTitle(String title) {
    	getSupportActionBar().setTitle(title);
    }
    
	/**
	 * These listener callbacks have empty bodies, so the corresponding fragment interactions do
	 * nothing while this activity hosts them.
	 */
	@Override
	public void onTermsFragmentListener(CustomerTerms ct) {
		
	}

	@Override
	public void onQtyPickerInteraction(Catalog catalogItem, long order,
			double totalCost, Orders currentOrder, boolean addSiblings) {
		
	}
	
	@Override
	public void onItemSummaryInteraction(Orders order) {
		
	}

	@Override
	public void onSpecialOffersInteraction(String orderBy) {
		
	}

	@Override
	public void onCustomerEditListener() {
		
	}

	@Override
	public void updateItemImage(Catalog catalogItem) {
		
	}

	@Override
	public void onQtyPickerInteraction(Catalog catalogItem,
			ArrayList<CatalogSizeColorStyle> catalogSCSItems,
			HashMap<Long, Long> options, double totalCost,
			Orders currentOrder, boolean addSiblings) {
		
	}
	

}
