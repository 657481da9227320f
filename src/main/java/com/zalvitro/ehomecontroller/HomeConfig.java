/*
 * Holds the login fields, the main-menu image path and an array of per-room EhomeParams records,
 * and persists them in the private file ehomeset.dat as 0-terminated strings. The file starts with
 * four strings (server name, user name, password, image path), each followed by a 0 byte. Each
 * room then follows as title, 0, one status byte, image tag, 0, and for each value the value text,
 * 0 and one flag byte. saveSettings writes this layout, loadParams rebuilds the room objects from
 * it, loadSettings refills the existing ones and loadTextSettings reads only the first three
 * strings. The same object builds the name-input, image-option and image-source dialogs with
 * listeners set by callers, and records picked images as imagePath for screen 0 or as a room's tag
 * for room numbers from 1.
 */
package com.zalvitro.ehomecontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.http.util.EncodingUtils;

final class HomeConfig {
    final Activity activity;
    public String userName;
    public String password;
    public String serverName;
    public String imagePath;
    /**
     * Room records in display order; getParams takes a 1-based room number, while index,
     * getCurrentParams and getParamValue use positions from 0.
     */
    private final EhomeParams[] params;
    /**
     * Number of value/flag pairs per room read from the file; it also sets the minimum file size,
     * paramCount * 3 bytes, that the loaders accept.
     */
    private final int paramCount;
    /**
     * Position from 0 of the room being edited, set by setIndex before a rename dialog is shown.
     */
    private byte index;
    /**
     * Last flag passed to saveSettings; loadSettings(true) ORs bit 0x1000 into it.
     */
    private int flags;
    private int selectedIndex = 0;
    /**
     * Positive-button listener of the input dialog, package-visible so EnterKeyDismissListener can
     * call it on Enter. showInputDialog uses the value current when it builds the dialog, so it
     * must be set first.
     */
    DialogInterface.OnClickListener confirmListener;
    /**
     * Receives the two items of showImageOptions: 0 for selecting a new image, 1 for restoring the
     * default.
     */
    private DialogInterface.OnClickListener itemListener;
    private DialogInterface.OnKeyListener keyListener =
    	new EnterKeyDismissListener(this);
    /**
     * Built with this object and attached to the items of showImageSourceDialog.
     */
    private DialogInterface.OnClickListener resourceListener =
    	new ImageSourceListener(this);
    /**
     * Edit field of the most recent input dialog; each showInputDialog replaces it, and
     * CharCountWatcher and the rename confirm listener read it.
     */
    public EditText editText;
    /**
     * Last target passed to showImageSourceDialog, kept on this object after the dialog is shown.
     */
    int imageTarget = 0;
    
    /**
     * Counts the room records, not the pairs per room, which is paramCount.
     */
    public final int getParamCount() {
        return params.length;
    }
    /**
     * The pair count comes from the first record's flags, so rooms must hold at least one entry.
     * An index above rooms.length falls back to 0.
     */
    public HomeConfig(Activity owner, EhomeParams[] rooms, byte index) {
        params = rooms;
        paramCount = rooms[0].getFlags().length;
        activity = owner;
        // An index equal to rooms.length also passes this test; getCurrentParams then returns null
        // and getParamValue returns 0x31.
        if (index > rooms.length)
            this.index = 0;
        else this.index = index;
        flags = 0;
        confirmListener = null;
        serverName = null;
        userName = null;
        imagePath = null;
        password = null;
    }
    /**
     * Takes the pair count directly, so rooms[0] is not read here; the current index starts at 0.
     */
    public HomeConfig(Activity owner, EhomeParams[] rooms, int count) {
        params = rooms;
        paramCount = count;
        activity = owner;
        index = 0;
        flags = 0;
        confirmListener = null;
        serverName = null;
        userName = null;
        imagePath = null;
        password = null;
    }
    public final void setConfirmListener(DialogInterface.OnClickListener lsn) {
        confirmListener = lsn;
    }
    /**
     * Creates the ehome folder on external storage when it is absent and returns the screen's
     * image name inside it, e.g. index 2 gives .../ehome/mainmenubg2.jpg; the image file itself is
     * not created.
     */
    static String getBackgroundFile(int index) {
    	File fl = new File(Environment.getExternalStorageDirectory() + "/ehome");
    	if (fl.exists() == false) fl.mkdirs();
    	return String.format("%s/mainmenubg%d.jpg", fl, index);
    }
    /**
     * The byte cast wraps past 127: index 127 gives -128.
     */
    public final byte nextIndex() {
        return (byte)(index + 1);
    }
    /**
     * Returns the fixed background file name for a screen and records it: screen 0 becomes
     * imagePath and is saved in every case, while a room is saved only when its updateTag returns
     * true.
     */
    public final String saveMenuBackground(int index, int parSaveFlags) {
    	String filename = getBackgroundFile(index);
    	
    	if (index == 0) {
    		imagePath = filename;
    		saveSettings(parSaveFlags);
    	} else {
    		if (getParams(index).updateTag(filename))
    			saveSettings(parSaveFlags);
    	}
    	return filename;
    }
    /**
     * Returns the text after the last dot, or null for null, empty, dotless or dot-ending names:
     * "bg.jpg" gives "jpg", while "bg." and "bg" give null.
     */
    public static String extractExtension(String filename) {
    	if (filename != null) {
	    	if (filename.length() > 0) {
	    		int index = filename.lastIndexOf('.');
	    		if (index >= 0) {
	    			if (index < filename.length() - 1) {
	    				return filename.substring(index + 1, filename.length());
	    			}
	    		}
	    	}
    	}
    	return null;
    }
    /**
     * Checks an image picked through an intent and stores its path with the same rule as
     * saveMenuBackground. The URI path is used as is when it has an extension; otherwise the
     * MediaStore DATA column is queried for the file path. Only JPG, PNG and BMP pass, in any
     * letter case, and any other result returns null without saving.
     */
    public final String handleImageResult(Intent data, int index, int parSaveFlags) {
    	String path = null;
    	Uri uri = data.getData();

		String p = uri.getPath();
		
		String fileExtra = extractExtension(p);
		Log.d("EHOME", "fileExtra:" + fileExtra);
		if (fileExtra != null) {
			fileExtra = fileExtra.toUpperCase();
			if (!fileExtra.equals("JPG") && !fileExtra.equals("PNG")
				&& !fileExtra.equals("BMP")) {
				return null;
			}
		} else {
			// On Honeycomb the cursor comes from a CursorLoader and is closed below; on other
			// versions managedQuery leaves its lifetime to the activity, so only the Honeycomb
			// branch closes it.
			final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			
			Cursor mcursor;
			if (sdkVersion == Build.VERSION_CODES.HONEYCOMB) {
				CursorLoader loader = new CursorLoader(activity, uri,
						filePathColumn, null, null, null);
				mcursor = loader.loadInBackground();
			} else {
				mcursor = activity.managedQuery(uri, filePathColumn, null, null, null);
			}
			int columnIndex = mcursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// Only the first row's path is used; without a row or the column there is none.
			p = columnIndex >= 0 && mcursor.moveToFirst() ? mcursor.getString(columnIndex) : null;
			if (sdkVersion == Build.VERSION_CODES.HONEYCOMB) {
				mcursor.close();
			}
			
			// A null path from the query also ends here, because extractExtension(null) is null.
			fileExtra = extractExtension(p);
			if (fileExtra == null) {
				return null;
			}else {
				fileExtra = fileExtra.toUpperCase();
				if (!fileExtra.equals("JPG") && !fileExtra.equals("PNG")
					&& !fileExtra.equals("BMP")) {
					return null;
				}
			}
		}
		path = p;
		
		// Same storing rule as saveMenuBackground, but with the picked path in place of the fixed
		// file name.
		if (index == 0) {
    		imagePath = path;
    		saveSettings(parSaveFlags);
    	} else {
    		if (getParams(index).updateTag(path))
    			saveSettings(parSaveFlags);
    	}
		
		Log.d("EHOME", "p:" + path);
		return path;
    }
    /**
     * Position from 0, matching getCurrentParams; no range check is made here.
     */
    public final void setIndex(byte index) {
        this.index = index;
    }
    public final void setFlags(int flags) {
        this.flags = flags;
    }
    /**
     * Builds a single-line text dialog limited to 16 characters. editText is replaced before the
     * watcher is attached, so CharCountWatcher reads the new field. With initial text the field
     * gets focus and the cursor moves to its end. OK fires confirmListener, Enter does the same
     * through keyListener, and Cancel has no listener, so it only closes.
     */
    public final void showInputDialog(int resource, String initial) {
    	final int maxChars = 16;
        View textEntryView = LayoutInflater.from(activity).inflate(
                R.layout.input_dialog_layout, null);
        editText = (EditText)textEntryView.findViewById(R.id.input_editText);
        if (initial != null) {
        	editText.setText(initial);
        }
        //set char count
        String str = String.format("%d / %d", maxChars, 0);
        // The label is set once here; after that CharCountWatcher rewrites it after each edit.
        TextView tv = (TextView)textEntryView.findViewById(R.id.input_char_num_textView);
        tv.setText(str);
        
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        // LengthFilter stops typing at 16 characters, the same limit the counter shows.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});
        editText.addTextChangedListener(new CharCountWatcher(this, tv));
        
        if (initial != null) {
        	editText.requestFocus();
        	editText.setSelection(initial.length());
        }

        //create a dialog to show it
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setOnKeyListener(keyListener);
        /*config the dialog */
        String title = activity.getString(resource);
        builder.setTitle(title)
                .setIcon(R.drawable.ic_launcher)
                .setView(textEntryView)
                .setNegativeButton(
                		activity.getString(R.string.softkey_cancel),
                		null				//nothing to do when cancelled
                		);
        builder.setPositiveButton(activity.getString(R.string.softkey_ok), confirmListener);
        
        builder.setCancelable(true);
        builder.show();
    }
    public final void setItemListener(DialogInterface.OnClickListener lsn) {
    	itemListener = lsn;
    }
    /**
     * Screen 0, or any number outside 1..params.length, uses imagePath; screen n uses room n's
     * tag. When that path is null no dialog is shown and false is returned, so the caller can go
     * straight to choosing a source.
     */
    public final boolean showImageOptions(int screenIndex) {
    	boolean result = true;
    	String path = imagePath;
    	if (screenIndex > 0 && screenIndex <= params.length)
    		path = params[screenIndex - 1].getTag();
    	if (path == null) {		//use default image
    		result = false;
    	} else {
    		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    		CharSequence[] cs = new CharSequence[2];
    		cs[0] = activity.getString(R.string.image_select_new_one);
    		cs[1] = activity.getString(R.string.image_restore_default);
    		builder.setCancelable(true);
    		builder.setTitle(R.string.image_select_option)
    				.setIcon(R.drawable.ic_launcher)
    				.setItems(cs, itemListener)
    				.create()
    				.show();
    	}
    	return result;
    }
    public final void setSelectedIndex(int index) {
    	selectedIndex = index;
    }
    public final int getSelectedIndex() {
    	return selectedIndex;
    }
    /**
     * Records the target screen before showing the photos/camera choice, whose clicks go to
     * resourceListener.
     */
    public final void showImageSourceDialog(int target) {
    	imageTarget = target;
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		CharSequence[] cs = new CharSequence[2];
		cs[0] = activity.getString(R.string.image_resource_photos);
		cs[1] = activity.getString(R.string.image_resource_camera);
		builder.setCancelable(true);
		builder.setTitle(R.string.select_image_resource)
				.setIcon(R.drawable.ic_launcher)
				.setItems(cs, resourceListener)
				.create()
				.show();
    }
    /**
     * Reads only server name, user name and password, leaving rooms and imagePath untouched. Files
     * shorter than paramCount * 3 bytes are ignored; with 8 pairs anything under 24 bytes is
     * skipped, including the single byte written by saveSettings(0xff).
     */
    public final void loadTextSettings() {
        try {
            FileInputStream fis = activity.openFileInput("ehomeset.dat");
            final int fileSize = fis.available();
            if (fileSize < paramCount * 3) {
                fis.close();
            } else {
                //now read.
                byte[] buffer = new byte[fileSize];
                fis.read(buffer);
                fis.close();
                // At most three strings are read. An empty first string leaves serverName as it
                // was, while loadParams and loadSettings set it to null.
                int pos = 0;
                // 0: server name, 1: user name, 2: password
                for (int i = 0; i < 3 && pos < fileSize; i++) {
                    // The scan stops only at a 0 byte; a string without one runs past the buffer,
                    // and the exception is caught below with the fields read so far kept.
                    int end = pos;
                    //search a '\0' in the buffer.
                    while (true) {
                    	if (buffer[end] == 0)
                    		break;
                    	end++;
                    }
                    //if pos != end, it isn't empty string
                    if (end != pos) {
                        byte[] tmpBuf = new byte[end - pos];
                        int k = 0;
                        // Copies up to the terminator and leaves pos on it; the pos++ below steps
                        // over it to the next string.
                        while (buffer[pos] != 0) {
                            tmpBuf[k++] = buffer[pos++];
                        }
                        if (i == 0)
                        	serverName = EncodingUtils.getString(tmpBuf, "UTF-8");
                        else if (i == 1)
                        	userName = EncodingUtils.getString(tmpBuf, "UTF-8");
                        else if (i == 2)
                        	password = EncodingUtils.getString(tmpBuf, "UTF-8");
                    } else {
                    	// is empty, only padding zero
                    	if (i == 1) userName = null;
                    	else if (i == 2) password = null;
                    }//end if
                    pos++;
                }//end for
            }//end if
        }catch(Exception e) {
        	e.printStackTrace();
        }		
    }
    /**
     * After the four leading strings, replaces each room slot it reads with a new EhomeParams of
     * paramCount pairs. It returns the file size when parsing finishes, and 0 when the file is
     * missing or too short. After an exception it also returns 0, even if some rooms were already
     * replaced.
     */
    public final int loadParams() {
        try {
            FileInputStream fis = activity.openFileInput("ehomeset.dat");
            final int fileSize = fis.available();
            if (fileSize < paramCount * 3) {
                fis.close();
            } else {
                //now read.
                byte[] buffer = new byte[fileSize];
                fis.read(buffer);
                fis.close();
                int pos = 0;
                // 0: server name, 1: user name, 2: password, 3: image path
                for (int i = 0; i < 4 && pos < fileSize; i++) {
                    int end = pos;
                    //search a '\0' in the buffer.
                    while (true) {
                    	if (buffer[end] == 0)
                    		break;
                    	end++;
                    }
                    //if pos != end, it isn't empty string
                    if (end != pos) {
                        byte[] tmpBuf = new byte[end - pos];
                        int k = 0;
                        while (buffer[pos] != 0) {
                            tmpBuf[k++] = buffer[pos++];
                        }
                        if (i == 0)
                        	serverName = EncodingUtils.getString(tmpBuf, "UTF-8");
                        else if (i == 1)
                        	userName = EncodingUtils.getString(tmpBuf, "UTF-8");
                        else if (i == 2)
                        	password = EncodingUtils.getString(tmpBuf, "UTF-8");
                        else imagePath = EncodingUtils.getString(tmpBuf, "UTF-8");
                    } else {
                    	// is empty, only padding zero
                    	if (i == 0) serverName = null;
                    	else if (i == 1) userName = null;
                    	else if (i == 2) password = null;
                    	else imagePath = null;
                    }//end if
                    pos++;
                }//end for
                EhomeParams cfg = null;
                String title;
                byte status, flagValue;
                int valueEnd;
                //read all parameters from file.
                int i = 0;
                // Reads one room per pass and stops after params.length rooms even if bytes
                // remain; when the file holds fewer rooms, the later slots keep their old objects.
                while (pos < fileSize) {
                    //title, byte status, image path, then value and flag pairs
                    //find a '\0'
                    int titleEnd = pos;
                    while (buffer[titleEnd] != 0) {
                    	titleEnd++;
                    }
                    byte[] tmp = new byte[titleEnd - pos];
                    int k = 0;
                    while (buffer[pos] != 0) {
                        tmp[k++] = buffer[pos++];
                    }
                    pos++;
                    title = EncodingUtils.getString(tmp, "UTF-8");
                    //create a EhomeParams object
                    cfg = new EhomeParams(paramCount);
                    cfg.setTitle(title);
                    // The status is one raw byte with no terminator after it.
                    status = buffer[pos++];
                    cfg.setStatus(status);
                    //read the image path
                    valueEnd = pos;
                    while (buffer[valueEnd] != 0) {
                    	valueEnd++;
                    }
                    // An empty image tag is stored as null, not as an empty string.
                    if (valueEnd != pos) {
                        tmp = new byte[valueEnd - pos];
                        k = 0;
                        while (buffer[pos] != 0) {
                            tmp[k++] = buffer[pos++];
                        }
                        cfg.updateTag(EncodingUtils.getString(tmp, "UTF-8"));
                    } else cfg.updateTag(null);
                    pos++;
                    
                    final String[] values = new String[paramCount];
                    final byte[] flags = new byte[paramCount];
                    // Each pair is text, 0, then one flag byte; e.g. "on" with flag 1 takes the
                    // bytes 'o', 'n', 0, 1 and moves pos forward by 4.
                    for (int j = 0; j < paramCount; j++) {
                        //find a '\0'
                        valueEnd = pos;
                        while (buffer[valueEnd] != 0) {
                        	valueEnd++;
                        }
                        tmp = new byte[valueEnd - pos];
                        k = 0;
                        while (buffer[pos] != 0) {
                            tmp[k++] = buffer[pos++];
                        }
                        //move the position on flag byte.
                        pos++;
                        flagValue = buffer[pos++];
                        values[j] = EncodingUtils.getString(tmp, "UTF-8");
                        flags[j] = flagValue;
                    }
                    cfg.setValues(values);
                    cfg.setFlags(flags);
                    params[i] = cfg;
                    i++;
                    if (i >= params.length)
                    	return fileSize;
                }
                return fileSize;
            }
        }catch(Exception e) {
        	e.printStackTrace();
        }
        return 0;
    }
    /**
     * Returns the byte at the given position of the current room, or 0x31 when the current index
     * is past the array.
     */
    public final int getParamValue(int index) {
        if (this.index >= params.length)
            return 0x31;
        return params[this.index].byteAt(index);
    }
    /**
     * Takes a room number from 1: 1 gives params[0]. Numbers past the array give null; callers
     * pass 1 or more.
     */
    public final EhomeParams getParams(int index) {
    	if (index - 1 >= params.length)
    		return null;
    	return params[index - 1];
    }
    /**
     * Returns the room at the index counted from 0, or null when that index is at or past the
     * array length.
     */
    public final EhomeParams getCurrentParams() {
    	if (index >= params.length)
    		return null;
    	return params[index];
    }
    public final int getFlags() {
        return flags;
    }
    /**
     * Rewrites the whole file in the layout the loaders read, then stores flag in flags, which
     * also happens when writing failed. With flag 0xff the file gets a single 0 byte instead; the
     * loaders ignore it as too short whenever paramCount is at least 1. Strings are written with
     * getBytes() and read back as UTF-8.
     */
    public final void saveSettings(int flag) {
    	try {
	    	FileOutputStream fos = activity.openFileOutput("ehomeset.dat", Context.MODE_PRIVATE);
	    	String[] values;
			byte[] flags;
	    	
	    	// write a 0 then return
	    	if (flag == 0xff) {
	    		fos.write((char)0);	// write '\0'
	    		fos.close();
	    		return;
	    	}
	    	
	    	// A null string is written as its terminator alone, which loadParams and loadSettings
	    	// read back as null.
	    	if (serverName != null)
	    		fos.write(serverName.getBytes());
	    	fos.write((char)0);				// write a '\0'
	        if (userName != null)
	        	fos.write(userName.getBytes());
	        fos.write((char)0);				// write a '\0'
	        if (password != null)
	        	fos.write(password.getBytes());
	        fos.write((char)0);				// write a '\0'
	        if (imagePath != null)
	        	fos.write(imagePath.getBytes());
	        fos.write((char)0);				// write a '\0'
	        for (int i = 0; i < params.length; i++) {
	        	// title, byte status, image path, then value and flag pairs
	        	fos.write(params[i].getTitle().getBytes());
	        	fos.write((char)0);			// write a '\0'
	        	fos.write(params[i].getStatus());
	        	if (params[i].getTag() != null)
	        		fos.write(params[i].getTag().getBytes());
        		
        		// write a '\0' after the image path
	        	fos.write((char)0);
	        	values = params[i].getValues();
	        	flags = params[i].getFlags();
	        	// The pair count comes from each record's own values array, not from paramCount;
	        	// the loaders read paramCount pairs per room, so the two must match.
	        	for (int j = 0; j < values.length; j++) {
	        		fos.write(values[j].getBytes());
	        		// write a '\0'
	        		fos.write((char)0);
	        		fos.write(flags[j]);
	        	}
	        }
	        fos.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        this.flags = flag;
    }
	/**
	 * Parses the same layout as loadParams but writes into the existing room objects through
	 * setTitle, setValueAt and setFlagAt, so references to those objects see the new values. check
	 * ORs bit 0x1000 into flags before reading. A missing or too-short file changes no field.
	 */
	public final void loadSettings(boolean check) {
		if (check) flags |= 0x1000;
		try {
            FileInputStream fis = activity.openFileInput("ehomeset.dat");
            final int fileSize = fis.available();
            if (fileSize < paramCount * 3) {
                fis.close();
            } else {
                //now read.
                byte[] buffer = new byte[fileSize];
                fis.read(buffer);
                fis.close();
                int pos = 0;
                // 0: server name, 1: user name, 2: password, 3: image path
                for (int i = 0; i < 4 && pos < fileSize; i++) {
                    int end = pos;
                    //search a '\0' in the buffer.
                    while (true) {
                    	if (buffer[end] == 0)
                    		break;
                    	end++;
                    }
                    //if pos != end, it isn't empty string
                    if (end != pos) {
                        byte[] tmpBuf = new byte[end - pos];
                        int k = 0;
                        while (buffer[pos] != 0) {
                            tmpBuf[k++] = buffer[pos++];
                        }
                        if (i == 0)
                        	serverName = EncodingUtils.getString(tmpBuf, "UTF-8");
                        else if (i == 1)
                        	userName = EncodingUtils.getString(tmpBuf, "UTF-8");
                        else if (i == 2)
                        	password = EncodingUtils.getString(tmpBuf, "UTF-8");
                        else imagePath = EncodingUtils.getString(tmpBuf, "UTF-8");
                    } else {
                    	// is empty, only padding zero
                    	if (i == 0) serverName = null;
                    	else if (i == 1) userName = null;
                    	else if (i == 2) password = null;
                    	else imagePath = null;
                    }//end if
                    pos++;
                }//end for
                EhomeParams cfg = null;
                String title;
                byte status, flagValue;
                //read all parameters from file into the existing objects.
                int i = 0;
                while (pos < fileSize) {
                    //title, byte status, image path, then value and flag pairs
                    byte[] tmp;
                    int k;
                	//find a '\0'
                    int titleEnd = pos;
                    while (buffer[titleEnd] != 0) {
                    	titleEnd++;
                    }
                    tmp = new byte[titleEnd - pos];
                    k = 0;
                    while (buffer[pos] != 0) {
                    	tmp[k++] = buffer[pos++];
                    }
                    pos++;
                    title = EncodingUtils.getString(tmp, "UTF-8");
                    
                    // params[i] must already hold an object; a null slot throws, and the catch
                    // below ends loading.
                    cfg = params[i];
                    cfg.setTitle(title);
                    status = buffer[pos++];
                    cfg.setStatus(status);
                    //read the image path
                    int valueEnd = pos;
                    while (buffer[valueEnd] != 0) {
                    	valueEnd++;
                    }
                    if (valueEnd != pos) {
                        tmp = new byte[valueEnd - pos];
                        k = 0;
                        while (buffer[pos] != 0) {
                            tmp[k++] = buffer[pos++];
                        }
                        cfg.updateTag(EncodingUtils.getString(tmp, "UTF-8"));
                    } else cfg.updateTag(null);
                    //move the position to the first value
                    pos++;
                    
                	for (int j = 0; j < paramCount; j++) {
                        //find a '\0'
                		int valEnd = pos;
                        while (buffer[valEnd] != 0) {
                        	valEnd++;
                        }
                        tmp = new byte[valEnd - pos];
                        k = 0;
                        while (buffer[pos] != 0) {
                            tmp[k++] = buffer[pos++];
                        }
                        //move the position on flag byte.
                        pos++;
                	    //get flag of this value
                        flagValue = buffer[pos++];
                        cfg.setValueAt(j, EncodingUtils.getString(tmp, "UTF-8"));
                        cfg.setFlagAt(j, flagValue);
                    }
                    i++;
                    // Stops after params.length rooms; further records in the file are not read.
                    if (i >= params.length)
                    	break;
                }
            }
        }catch(Exception e) {
        	e.printStackTrace();
        }
	}
}
