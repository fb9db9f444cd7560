package com.android.reptime;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.util.ActivityUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Activity used to restore an individual DB backup file.  It simply sets up a file browser
 * and calls SQLite handler to perform the restore process.
 */
public class BackUpRestoreActivity extends AppCompatActivity {
    /**
     * A file item to display on the file system.  They can be of type file or directory.
     */
    public class Item {
        /**
         * The date the file was last modified.  Not used for directories
         */
        public Date dateModified;
        
        /**
         * The megabyte equivalent of the size.  Not used for directories
         */
        public double megaByteSize;
        
        /**
         * The size of the item
         */
        public double size;
        
        /**
         * The name of the file or directory the item represents
         */
        public String file;
        /**
         * Formatter used to show the date in the string form a user expects
         */        
        SimpleDateFormat dateFormat;
        /**
         * Formatter used to show the time in the string form a user expects        
         */
        SimpleDateFormat timeFormat;
        /**
         * The identifier of the icon to use when displaying the directory or file
         */
        public int icon;
        
        /**
         * Constructor to instantiate the item.
         * 
         * @param file The file name
         * @param icon The icon identifier
         */
        public Item(String file, Integer icon) {
            this.file = file;
            this.icon = icon;
            // Both formatters use the device's default locale and time zone. The date prints month
            // first, for example "03-07-24".
            dateFormat = new SimpleDateFormat("MM-dd-yy");
            timeFormat = new SimpleDateFormat("HH:mm");
        }
        
        /**
         * Get the string representation of the item.
         */
        @Override
        public String toString() {
            // Only plain files get a date, set in loadFileList. Directories and the "Up" entry
            // therefore show just their name.
            if (this.dateModified != null) {
                String dateModified = this.dateFormat.format(this.dateModified);
                String timeModified = this.timeFormat.format(this.dateModified);
                StringBuilder builder = new StringBuilder();
                builder.append('\n');
                builder.append(this.file);
                builder.append('\n');
                builder.append('\n');
                builder.append("Date Modified: ");
                builder.append(dateModified);
                builder.append('\n');
                builder.append("Time Modified: ");
                builder.append(timeModified);
                builder.append('\n');
                builder.append("Size: ");
                builder.append(this.calculateSizeInBytes());
                builder.append('\n');
                return builder.toString();
            } else {
                return file;
            }
        }
        
        /**
         * Convert the size value to a meaningful string representation of the number of megabytes
         * 
         * @return The formatted string in mb
         */
        public String calculateSizeInBytes() {
            String result = "";
            
            DecimalFormat format = new DecimalFormat("#.##");
            // Divides by 1,000,000, not 1,048,576, so the result is in decimal megabytes despite
            // the method name. For example, 2,500,000 bytes gives "2.5 mb", and 1,234 bytes gives
            // "0 mb" because "#.##" keeps at most two decimals.
            double size = this.size / 1E06;
            String sizeStr = format.format(size);
            result = String.valueOf(sizeStr + " mb");
        
            return result;
        }
        
        public Date getDateModified() {
            return this.dateModified;
        }
        
        public void setDateModified(Date newDate) {
            this.dateModified = newDate;
        }
        
        public String getFile() {
            return this.file;
        }
    }

    /**
     * Dialog identifier for loading a file.  This is currently not used
     */
    private static final int DIALOG_LOAD_FILE = 1000;
    
    /**
     * Used for logging in this class
     */
    private static final String TAG = "F_PATH";
    /**
     * The currently chosen file by the user.  It may be a directory or the database backup.
     */
    private String chosenFile;
    
    /**
     * The list of files or directories that can be shown based on the user's current choice of location
     */
    private Item[] fileList;
    /**
     * The currently selected location within the directory structure starting at the SD root
     */
    private File path = new File("" + Environment.getExternalStorageDirectory());
    /**
     * The currently created list box that will hold files and directories
     */
    private ListView list;
    /**
     * The current list adapter to display
     */
    ListAdapter adapter;
    /**
     * The current list of path segments from the root to specific location the user selected.
     */
    ArrayList<String> pathSegments = new ArrayList<String>();

    /**
     * Whether the browser is at the starting directory, where no "Up" entry is shown
     */
    private Boolean firstLvl = true;
    
    /**
     * Do on create processing, which includes setting the layout, class variables, and building the screen initially
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_file_explore);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setTitle("File Browser");
        
        list = (ListView) findViewById(R.id.file_browser);
        
        loadFileList();

        initAdapter();

        Log.d(TAG, path.getAbsolutePath());
        
    }
    
    private void initAdapter() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // "which" indexes fileList directly, so fileList must match the adapter's
                // contents, including the "Up" entry at index 0 below the starting directory.
                chosenFile = fileList[which].getFile();
                File sel = new File(path + "/" + chosenFile);
                
                // The text after the last dot is taken as the extension. Any entry ending in "db",
                // in any case, goes to restore before the "Up" and directory checks are made.
                String[] fileNameParts = chosenFile.split("\\.");
                
                if (fileNameParts[fileNameParts.length - 1].equalsIgnoreCase("db")) {
                    Toast.makeText(getApplicationContext(), "Starting database restore",
                            Toast.LENGTH_SHORT).show();
                    
                    try {
                        // The restore runs on the UI thread. When there was no database to copy
                        // over, it is only logged; an IOException also shows a toast. No dialog is
                        // shown for either.
                        if (SQLiteHandler.getInstance(getApplicationContext()).restoreSingleDB(getApplicationContext(), sel) == null) {
                            RTLogger.e(getClass(), "No database to restore " + sel + " over");
                            return;
                        }
    
                        new AlertDialog.Builder(BackUpRestoreActivity.this)
                        .setTitle("Database Restored")
                        .setMessage("Your database was restored successfully.  You will be redirected to the login screen")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle extras = new Bundle();
                            
                                ActivityUtil.showScreen(BackUpRestoreActivity.this, LoginActivity.class, extras);
                            }
                        }).show();
                    } catch (IOException e) {
                        RTLogger.e(getClass(), "Error restoring DB backup", e);
                        Toast.makeText(getApplicationContext(), "Database restore failed",
                                Toast.LENGTH_LONG).show();
                    }
                
                } else if (chosenFile.equalsIgnoreCase("Up")) {
                    // pathSegments is never empty here, because "Up" is only listed when firstLvl
                    // is false. The path is cut at the last occurrence of the folder name, so
                    // "/sdcard/Backups" becomes "/sdcard/" with its trailing slash.
                    String folderName = pathSegments.remove(pathSegments.size() - 1);
                    path = new File(path.toString().substring(0,
                                    path.toString().lastIndexOf(folderName)));
                    fileList = null;
                    
                    // Back at the starting directory, so the next listing has no "Up" entry.
                    if (pathSegments.isEmpty()) {
                        firstLvl = true;
                    }
                    
                    loadFileList();
                    
                } else if (sel.isDirectory()) {
                    // This must be set before loadFileList, which reads it to decide whether to
                    // prepend "Up".
                    firstLvl = false;
                    pathSegments.add(chosenFile);
                    fileList = null;
                    path = new File("" + sel);
                    
                    loadFileList();
                }
            }
        });
    }

    /**
     * Load the current level of the file system into the screens file browser and prepare the
     * icons for plain file and directories
     */
    private void loadFileList() {
        if (path.exists()) {
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
    
                    // Hidden entries are never listed.
                    return (sel.isFile() || sel.isDirectory()) && !sel.isHidden();
    
                }
            };
    
            String[] fList = path.list(filter);
            if (fList == null) {
                fList = new String[0];
            }
            
            // The sort ignores case and mixes files and directories, so "backup.db" and
            // "Backup.db" sort together.
            Arrays.sort(fList, new Comparator<String>() {
                public int compare(String arg0, String arg1) {
                    return arg0.toUpperCase().compareTo(arg1.toUpperCase());
                }
            });
            
            this.fileList = new Item[fList.length];
            
            for (int i = 0; i < fList.length; i++) {
                // Every entry starts with the file icon, and directories swap it below.
                fileList[i] = new Item(fList[i], R.drawable.file_icon);
    
                File sel = new File(path, fList[i]);
                int drawableID = R.drawable.file_icon;
                if (sel.isDirectory()) {
                    drawableID = R.drawable.directory_icon;
                    fileList[i].icon = drawableID;
                    Log.d("DIRECTORY", fileList[i].file);
                    
                } else {
                    Log.d("FILE", fileList[i].file);
                    
                    // Only files get a date and size, which is what makes toString show the
                    // detailed form.
                    fileList[i].setDateModified(new Date(sel.lastModified()));
                    fileList[i].size = sel.length();
                }
            }
            
            // "Up" goes at index 0, so every real entry shifts down by one position.
            if (!firstLvl) {
                Item temp[] = new Item[fileList.length + 1];
                
                for (int i = 0; i < fileList.length; i++) {
                    temp[i + 1] = fileList[i];
                }
                
                temp[0] = new Item("Up", R.drawable.directory_up);
                fileList = temp;
            }
            
        } else {
            Log.e(TAG, "path does not exist");
            fileList = new Item[0];
        }
    
        // ArrayAdapter shows each Item through its toString.
        adapter = new ArrayAdapter<Item>(this,
                        android.R.layout.simple_list_item_1, fileList);
        
        list.setAdapter(adapter);
    }
}
