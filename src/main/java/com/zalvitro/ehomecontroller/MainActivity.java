/*
 * Drives the controller's home screen, which shows a grid of ten room tiles plus scene and
 * settings tiles. onCreate sizes the title bar, buttons and grid from the screen size and builds
 * menuItems from the HomeConfig room params. It then restores any saved photo background and
 * starts a server search through EhomeConnection. serverMode gates openRoom, which packs layout
 * sizes and room data into an Intent and starts the room screen for result code 1.
 * onActivityResult reloads titles or backgrounds when those screens return, and the static helpers
 * map control views to device and command numbers.
 */
package com.zalvitro.ehomecontroller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends Activity {
	public final int screenType = 1;
	// below are main variables
	int titleHeight ;
	/**
	 * Measured height of the bottom label bar; set in onCreate and passed to room screens as
	 * param[6].
	 */
	int bottomBarHeight = 0;
	int itemWidth ;					//the gridview's item width
	int itemHeight ;
	int itemImageWidth ;
	/**
	 * True only after markServerFound; each new search in startSearch sets it back to false, and
	 * openRoom refuses most rooms while it is false.
	 */
	boolean serverMode = false;
	/**
	 * Array of room params, sized in onCreate to the ten room names and handed to HomeConfig; room
	 * screens receive it whole as the "allparam" extra.
	 */
	EhomeParams[] params = null;
	HomeConfig controller = null;
	/**
	 * Created at the end of onCreate, so startSearch and onDestroy must not run before it exists.
	 */
	EhomeConnection connection = null;
	/**
	 * One map per grid tile under the keys "image" and "text"; refreshMenuText rewrites the "text"
	 * values in place, and openRoom passes the whole list as "res".
	 */
	ArrayList<HashMap<String,Object>> menuItems = new ArrayList<HashMap<String,Object>>();
	/**
	 * Reset on each successful search start, so device status from an earlier session is not
	 * carried over.
	 */
	DeviceCodeTable statusReader = new DeviceCodeTable();
	/**
	 * Owned by this activity: recycled when a new background replaces it and in onDestroy.
	 */
	private Bitmap backgroundBitmap;
	private int gridHeight;
	/**
	 * Returns 0 when nothing is connected or the lookup throws, 1 for Ethernet, 2 for Wi-Fi and 3
	 * for any other connected type; the byte is passed to EhomeConnection and startSession.
	 */
	public static byte getNetworkType(Context context)
	{
		int networkType = 0;
		try
		{
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo(); 
			// A network that exists but is only connecting or disconnecting still counts as 0.
			if (info != null && info.getState() == NetworkInfo.State.CONNECTED)
			{
				switch (info.getType()) {
				case ConnectivityManager.TYPE_WIFI:
					networkType = 2;
					break;
				case ConnectivityManager.TYPE_ETHERNET:
					networkType = 1;
					break;
				default:
					networkType = 3;	//other networks
					break;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return (byte)networkType;
	}
			
	/**
	 * Picks a decode sample size that brings the image near 1280x1280 pixels in area, using a
	 * power of two up to 8 and a multiple of 8 above it.
	 */
	public static int computeSampleSize(BitmapFactory.Options options) {
		// Square root of the area ratio against 1280x1280, rounded up. A 4000x3000 photo gives
		// sqrt(12000000/1638400) = 2.71, so 3, which the power-of-two loop turns into 4.
		int binSize = (int)Math.ceil(Math.sqrt((double)options.outWidth *options.outHeight /(1280 * 1280)));
		Log.d("EHOME", "samplesize:" + binSize+"ll:128");
		int squareSize = 1;
		// Above 8 the value is rounded up to a multiple of 8. A 12000x10000 image gives ceil(8.56)
		// = 9, and (9+7)/8*8 = 16.
		if(binSize <= 8)
		{
		    // Minimum sample size is 2^n.
			for(;squareSize < binSize;squareSize <<= 1)
				;
		}else{
		    // round up to a multiple of 8
		    squareSize = (binSize+7)/8 * 8;
		}
		return squareSize;
	}
	
	/**
	 * Always returns the display width in pixels; when an array is given it also writes width and
	 * height into indices 0 and 1, so callers need at least two slots.
	 */
	private int getScreenSize(int[] screenSize)
	{
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        if(screenSize == null)
        	return screenWidth;
        screenSize[0] = screenWidth;
        screenSize[1] = dm.heightPixels;
        Log.d("EHOME", "density" + dm.density);
        return screenWidth;
	}
	
	/**
	 * Setting inTargetDensity to the resource's own density keeps the decoded bitmap at its pixel
	 * size instead of scaling it to the screen density.
	 */
	public static Bitmap decodeResourceScaled(Resources res, int id)
	{
		TypedValue value = new TypedValue();
	    res.openRawResource(id, value);
	    BitmapFactory.Options opts = new BitmapFactory.Options();
	    opts.inTargetDensity = value.density;
	    return BitmapFactory.decodeResource(res, id, opts);
	}
	/**
	 * Turns the bitmap a quarter turn when its orientation differs from the canvas, then stretches
	 * it to exactly canvasWidth x canvasHeight without keeping the aspect ratio. The input bitmap
	 * is recycled on success, so callers must not use it afterwards; on OutOfMemoryError it
	 * returns null.
	 */
	public static Bitmap scaleBitmap(Bitmap originalImage, int canvasWidth, int canvasHeight)
	{
		Bitmap rotatedBitmap;
		Bitmap resizedBitmap;
		try {
			int w = originalImage.getWidth();
			int h = originalImage.getHeight();
			//correct the image orientation
			boolean cwARotate = false;
			// A square canvas counts as landscape. For a 720x1280 canvas and a 1600x1200 photo, w
			// > h triggers the turn, giving 1200x1600, which is then scaled by 0.6 and 0.8.
			if(canvasWidth >= canvasHeight)
			{
				if(w < h)	//portrait ==> landscape
				{
					cwARotate = true;
				}
			}else{
				if(w > h)	//landscape ==> portrait
				{
					cwARotate = true;
				}
			}
			if(cwARotate)
			{
				Matrix matRotate = new Matrix();
		        // rotate the bitmap
		        matRotate.setRotate(90, (float)w / 2, (float)h / 2);
				rotatedBitmap = Bitmap.createBitmap(originalImage, 0, 0, originalImage.getWidth(), originalImage.getHeight(), matRotate, true);
				originalImage.recycle();
			}else
			{
				rotatedBitmap = originalImage;
			}
			
	        // create a matrix for the manipulation
	        Matrix matResize = new Matrix();
	        // resize the bitmap
	        matResize.postScale((float)canvasWidth/rotatedBitmap.getWidth(),(float)canvasHeight/rotatedBitmap.getHeight());
			// The scale factors come from the rotated size, so width and height already match the
			// canvas orientation here.
			resizedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matResize, true);
			rotatedBitmap.recycle();	//release its source data
		}catch (OutOfMemoryError e) {
		    e.printStackTrace();
		    return null;
		}
		return resizedBitmap;
	}
	/**
	 * Builds a new canvasWidth x canvasHeight bitmap filled with bgColor and draws the image on
	 * it. Any dimension that fits is centred, and any that is too large is cropped to its middle.
	 * The source bitmap is not recycled here.
	 */
	public static Bitmap centerBitmapOnCanvas(Bitmap originalImage, int bgColor, int canvasWidth, int canvasHeight)
	{
		Bitmap resultBmp;
		Canvas mCanvas;
		int originalWidth = originalImage.getWidth();
		int originalHeight = originalImage.getHeight();
		Rect imgRect = new Rect();
		Rect surfaceRect = new Rect(0, 0, canvasWidth-1, canvasHeight-1);

		//create a Bitmap with its pixels initialized with 0x00000000
		resultBmp = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);//wxh
		mCanvas = new Canvas(resultBmp);
		//center a smaller image on the canvas, crop the middle of a larger one
		if(originalWidth <= canvasWidth)
		{
			// Fitting width: the whole image row range is drawn, offset by half the spare space. A
			// 600-wide image on a 720 canvas lands at columns 60 to 659.
			imgRect.left = 0;
			imgRect.right = originalWidth-1;
			surfaceRect.left = ((canvasWidth - originalWidth) >> 1);
			surfaceRect.right = originalWidth + surfaceRect.left - 1;
		}else{
			// Too wide: the middle canvasWidth columns are taken and the destination keeps the
			// full canvas width set at construction.
			imgRect.left = ((originalWidth - canvasWidth) >> 1);
			imgRect.right = imgRect.left + canvasWidth-1;
		}
		if(originalHeight <= canvasHeight)
		{
			imgRect.top = 0;
			imgRect.bottom = originalHeight-1;
			surfaceRect.top = ((canvasHeight - originalHeight) >> 1);
			surfaceRect.bottom = surfaceRect.top + originalHeight-1;
		}else{
			imgRect.top = ((originalHeight - canvasHeight) >> 1);
			imgRect.bottom = imgRect.top + canvasHeight-1;
		}
		// The fill runs before the draw, so the border around a smaller image shows bgColor
		// instead of the transparent pixels createBitmap starts with.
		mCanvas.drawColor(bgColor);
		mCanvas.drawBitmap(originalImage, imgRect, surfaceRect, null);

		mCanvas.save(Canvas.ALL_SAVE_FLAG);
        mCanvas.restore();  
        return resultBmp;
	}
	/**
	 * Rewrites tile titles from the current controller params and redraws the grid. Tile i takes
	 * params index i+1, so the params are read from 1 upward, and the loop stops at whichever of
	 * menuItems or the param count is shorter.
	 */
	final void refreshMenuText()
	{
		//update controller's titles
		GridView mainMenu = (GridView)findViewById(R.id.main_menu_gridview);
		MainMenuAdapter menuAdapter = (MainMenuAdapter)mainMenu.getAdapter();
		for(int i=0; i<menuItems.size() && i<controller.getParamCount(); i++)
		{
			HashMap<String,Object> map = menuItems.get(i);
			EhomeParams item = controller.getParams(i+1);
			map.put("text", item.getTitle());
		}
		menuAdapter.notifyDataSetChanged();
	}
	/**
	 * Fits a decoded image to the screen and sets it as the menu layout background. A null image
	 * does nothing.
	 */
	private void setBackgroundBitmap(Bitmap image)
	{
		if(image != null)
		{
			LinearLayout bottomLayout = (LinearLayout)findViewById(R.id.main_menu_linearlayout);
			int[] screenSize = new int[2];
			getScreenSize(screenSize);
			int bgColor = getResources().getColor(R.color.color_bg);
			Bitmap resizedBitmap;
			// An image no larger than the screen in both dimensions is centred on the background
			// colour; anything larger goes through scaleBitmap, which may rotate and stretch it.
			if(image.getWidth() <= screenSize[0] && image.getHeight() <= screenSize[1])
			{
				resizedBitmap = centerBitmapOnCanvas(image, bgColor, screenSize[0], screenSize[1]);
			}else{
				resizedBitmap = scaleBitmap(image, screenSize[0], screenSize[1]);
			}
			// The caller's image is released on both paths. On failure the old background is left
			// in place.
			image.recycle();
			if(resizedBitmap != null)
			{
				if(backgroundBitmap != null)
					backgroundBitmap.recycle();
				
				// Only API level 16 exactly takes setBackground; every other level goes through
				// setBackgroundDrawable.
				if(Integer.parseInt(Build.VERSION.SDK) == Build.VERSION_CODES.JELLY_BEAN){
					bottomLayout.setBackground(new BitmapDrawable(getResources(), resizedBitmap));
				} else{
					bottomLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), resizedBitmap));
				}
				backgroundBitmap = resizedBitmap;
			}
		}
	}		
	/**
	 * Starts a server search. Pass null to disable the search button, or the clicked view to
	 * disable that view directly.
	 */
	private void startSearch(View v)
	{
			byte networkType = MainActivity.getNetworkType(this);
			// The first startSession call uses true as its last flag. Only when it returns true
			// are the status table reset, serverMode cleared, a second call made with false and
			// the button disabled; otherwise nothing changes.
			if(connection.startSession(networkType, controller.password, false, true))
			{
				statusReader.reset();	//reset the status
				serverMode = false;
				// The return value of this second call is not checked.
				connection.startSession(networkType, controller.password, false, false);
				if(v == null)
				{
					this.setSearchButtonEnabled(false);
				}else
				{
					v.setEnabled(false);
					v.setBackgroundResource(R.drawable.button_disabled_bg);
					ImageButton refButton = (ImageButton)findViewById(R.id.main_screen_button);
					v.setPadding(refButton.getPaddingLeft(), refButton.getPaddingTop(), refButton.getPaddingRight(), refButton.getPaddingBottom());
				}
			}
	}

	/**
	 * Static entry that lets other classes in the package run the private startSearch, for example
	 * from a click listener.
	 */
	static void retryConnection(MainActivity activity, View view)
	{
		activity.startSearch(view);
	}

	// opens the screen of a room; rooms below 11 must be enabled, and a server must be found except for room 12
	static void openRoom(MainActivity activity, Class<?> activityClass, int roomIndex)
	{
		// Status 49 is the only value that lets rooms below 11 open. Rooms 11 and above skip this
		// check, and room 12 opens even before a server is found.
		if(roomIndex < 11 && activity.controller.getParams(roomIndex).getStatus() != 49)
		{
			activity.showToast(R.string.room_not_allowed);
		}else if(activity.serverMode || roomIndex == 12)
		{
			Intent intent = new Intent(activity, activityClass);
			intent.putExtra("res", activity.menuItems);
			// Layout for the room screen: [0] and [1] are screen width and height, [2] is 0, [3]
			// is the room index, [4] and [5] are tile width and height, [6] is the bottom bar
			// height and [7] is the title height. Slots 8 and 9 stay 0.
			int[] param = new int[10];
			activity.getScreenSize(param);
			param[2] = 0;
			param[3] = roomIndex;
			param[4] = activity.itemWidth;
			param[5] = activity.itemHeight;
			param[6] = activity.bottomBarHeight;
			param[7] = activity.titleHeight;
			intent.putExtra("param", param);
			intent.putExtra("allparam", activity.params);
			intent.putExtra("server", activity.serverMode);
			intent.putExtra("ip", activity.controller.password);
			byte[] roomInfo = new byte[3];
			// roomInfo[0] is 0 when passed here, so row 0 is requested into roomInfo. The loop
			// below then runs for whatever count roomInfo[0] holds after the call.
			DeviceCodeTable.getRow(roomInfo[0], roomInfo);
			intent.putExtra("rinfor", roomInfo);
			// Each row goes in its own extra named rstatus0, rstatus1 and so on, so the receiving
			// screen must read the same keys.
			for(byte index = 0; index < roomInfo[0]; index++)
			{
				String key = String.format("%s%d", "rstatus", index);
				intent.putExtra(key, DeviceCodeTable.getRow(index, null));
			}
			// Flags are cleared before launch. Request code 1 routes the result to the room branch
			// of onActivityResult.
			activity.controller.setFlags(0);
			activity.startActivityForResult(intent, 1);
		}else{
			activity.showToast(R.string.server_not_found);
		}
	}

	/**
	 * Static wrapper for the private setResultText.
	 */
	static void updateResultText(MainActivity activity, String output, int resID)
	{
		activity.setResultText(output, resID);
	}

	/**
	 * Decodes a photo file as the menu background, subsampling images over 1280 in either
	 * dimension and applying JPEG EXIF rotation. A null path, or a file that fails to decode,
	 * leaves the background unchanged.
	 */
	private void loadPhotoBackground(String imgPath)
	{

		Bitmap originalImage;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		int canvasWidth = 1280;	//hard code
		int canvasHeight = 1280;
		int exifRotateDegree = 0;
		if(imgPath != null){
			String imgSuffix = HomeConfig.extractExtension(imgPath);
			// Only names whose extension ends in JPG (any case) are checked for EXIF, so other
			// extensions are never rotated. Read errors leave the angle at 0.
			if(imgSuffix != null && imgSuffix.toUpperCase().endsWith("JPG"))
			{
				try {
					ExifInterface exif = new ExifInterface(imgPath);
				    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,  -1);
				    if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
				    {
				    	exifRotateDegree = 90;
				    }else if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
				    {
				    	exifRotateDegree = 180;
				    }else if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
				    {
				    	exifRotateDegree = 270;
				    }
				}catch (IOException e) {                     
					e.printStackTrace();
				}
			}
			// Bounds-only decode: fills outWidth and outHeight without allocating pixels, which
			// computeSampleSize needs.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, opts) ;
			// A 4000x3000 photo exceeds 1280 and decodes with sample size 4 to about 1000x750. A
			// 1024x768 image is decoded in full.
			if(opts.outWidth > canvasWidth || opts.outHeight > canvasHeight)	//compute a proper scale
			{
				opts.inSampleSize = computeSampleSize(opts);
				Log.d("EHOME","inSampleSize:"+opts.inSampleSize);
				opts.inJustDecodeBounds = false;
				originalImage = BitmapFactory.decodeFile(imgPath, opts);
			}else{
				originalImage = BitmapFactory.decodeFile(imgPath);
			}
			
			// On OutOfMemoryError during rotation the background stays as it was.
			if(exifRotateDegree != 0 && originalImage != null)
			{
				try {
					Matrix matRotate = new Matrix();
					// create a matrix for rotation
					matRotate.setRotate(exifRotateDegree, (float)originalImage.getWidth() / 2, (float)originalImage.getHeight() / 2);
					Bitmap rotatedBitmap = Bitmap.createBitmap(originalImage, 0, 0, originalImage.getWidth(), originalImage.getHeight(), matRotate, true);
					originalImage.recycle();
					setBackgroundBitmap(rotatedBitmap);
				}catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}else{
				setBackgroundBitmap(originalImage);
			}
			
		}
		
	}
	/**
	 * A null output shows string resource resID instead, so callers pass 0 for resID only when
	 * output is non-null.
	 */
	private void setResultText(String output, int resID){
		TextView info = (TextView)findViewById(R.id.search_result_textview);
		if(output == null)
		{
			info.setText(resID);
		}else{
			info.setText(output);
		}
	}
	/**
	 * Does nothing when the button is already in the requested state.
	 */
	private void setSearchButtonEnabled(boolean enabled)
	{
		ImageButton searchButton = (ImageButton)findViewById(R.id.search_server_button);
		// Setting a background resource can replace the view's padding with the drawable's, so the
		// padding is copied back from main_screen_button to keep both buttons the same size.
		if(searchButton.isEnabled() != enabled)
		{
			searchButton.setEnabled(enabled);
			if(enabled)
			{
				searchButton.setBackgroundResource(R.drawable.picture_button_selector);
			}else{
				searchButton.setBackgroundResource(R.drawable.button_disabled_bg);
			}
			
			//resize the button with the same padding
			ImageButton refButton = (ImageButton)findViewById(R.id.main_screen_button);
			// Same padding copy as in startSearch; both keep the search button matched to
			// main_screen_button.
			searchButton.setPadding(refButton.getPaddingLeft(), refButton.getPaddingTop(), refButton.getPaddingRight(), refButton.getPaddingBottom());
		}
	}
	
	/**
	 * Built during construction, before onCreate, and passed to HomeConfig as its confirm
	 * listener.
	 */
	private DialogInterface.OnClickListener confirmListener  = new RenameDialogListener(this);
	/**
	 * Registered with HomeConfig through setItemListener in onCreate.
	 */
	private DialogInterface.OnClickListener cancelListener  = new ImageChoiceListener(this);

	// returns {command, device} for a control button, {-1, 0} if unknown
	public static byte[] getCommandForButton(int viewID)
	{
		// The device numbers here must stay in step with getDeviceIndex, which returns the same 10
		// to 15. Command 0 is a real command for the digit 0 buttons, so callers have to test for
		// -1, not 0. The two curtains share command numbers and differ only in device 11 or 12;
		// tv_cancel and tv_pause both send 11.
		byte commandID  = 0;
		// For example, curtain 2's open button yields {1, 12} and the TV mute button yields {18,
		// 13}.
		byte deviceID = 0;
		byte[] onOffData = new byte[2];
		
		switch(viewID)
		{
		case R.id.imageButton_ac_power:
			commandID = 1;
			deviceID = 10;
			break;
		case R.id.imageButton_ac_amwind:
			commandID = 2;
			deviceID = 10;
			break;
		case R.id.imageButton_ac_mode:
			commandID = 3;
			deviceID = 10;
			break;
		case R.id.imageButton_ac_mwind:
			commandID = 8;
			deviceID = 10;
			break;
		case R.id.imageButton_ac_18://temperature
			commandID = 4;
			deviceID = 10;
			break;
		case R.id.imageButton_ac_22://temperature
			commandID = 5;
			deviceID = 10;
			break;
		case R.id.imageButton_ac_25://temperature
			commandID = 6;
			deviceID = 10;
			break;
		case R.id.imageButton_ac_28://temperature
			commandID = 7;
			deviceID = 10;
			break;
		//curtain
		case R.id.imageButton_curtain1_open:
		case R.id.imageButton_curtain2_open:
			commandID = 1;
			// The shared case picks the device from which curtain's id matched: curtain1 gives 11
			// + 0 = 11, and curtain2 gives 11 + 1 = 12.
			deviceID = (byte) (11 + (viewID == R.id.imageButton_curtain1_open?0:1));
			break;
		case R.id.imageButton_curtain1_stop:
		case R.id.imageButton_curtain2_stop:
			commandID = 3;
			deviceID = (byte) (11 + (viewID == R.id.imageButton_curtain1_stop?0:1));
			break;	
		case R.id.imageButton_curtain1_close:
		case R.id.imageButton_curtain2_close:
			commandID = 2;
			deviceID = (byte) (11 + (viewID == R.id.imageButton_curtain1_close?0:1));
			break;
		//TV
		case R.id.tv_onoff_imagebutton:
			commandID = 10;
			deviceID = 13;
			break;
		case R.id.tv_1_imagebutton:
			commandID = 1;
			deviceID = 13;
			break;
		case R.id.tv_2_imagebutton:
			commandID = 2;
			deviceID = 13;
			break;
		case R.id.tv_3_imagebutton:
			commandID = 3;
			deviceID = 13;
			break;
		case R.id.tv_4_imagebutton:
			commandID = 4;
			deviceID = 13;
			break;
		case R.id.tv_5_imagebutton:
			commandID = 5;
			deviceID = 13;
			break;
		case R.id.tv_6_imagebutton:
			commandID = 6;
			deviceID = 13;
			break;
		case R.id.tv_7_imagebutton:
			commandID = 7;
			deviceID = 13;
			break;
		case R.id.tv_8_imagebutton:
			commandID = 8;
			deviceID = 13;
			break;
		case R.id.tv_9_imagebutton:
			commandID = 9;
			deviceID = 13;
			break;
		case R.id.tv_0_imagebutton:
			commandID = 0; 
			deviceID = 13;
			break;
		case R.id.tv_volumeup_imagebutton:
			commandID = 14;
			deviceID = 13;
			break;
		case R.id.tv_volumedw_imagebutton:
			commandID = 15;
			deviceID = 13;
			break;
		case R.id.tv_mute_imagebutton:
			commandID = 18;
			deviceID = 13;
			break;
		case R.id.tv_menulist_imagebutton:
			commandID = 12;
			deviceID = 13;
			break;
		case R.id.tv_pup_imagebutton:
			commandID = 16;
			deviceID = 13;
			break;
		case R.id.tv_pdw_imagebutton:
			commandID = 17;
			deviceID = 13;
			break;
		case R.id.tv_cancel_imagebutton:
			commandID = 11;
			deviceID = 13;
			break;
		case R.id.tv_input_imagebutton:
			commandID = 13;
			deviceID = 13;
			break;
		case R.id.tv_pause_imagebutton:
			commandID = 11;
			deviceID = 13;
			break;

			
		//Fan
		case R.id.fan_open_imagebutton:
			commandID = 1;
			deviceID = 14;
			break;
		case R.id.fan_speedup_imagebutton:
			commandID = 3;
			deviceID = 14;
			break;
		case R.id.fan_speeddw_imagebutton:
			commandID = 2;
			deviceID = 14;
			break;
			
		//DVD
		case R.id.dvd_onoff_imgv:
			commandID = 10;
			deviceID = 15;
			break;
		case R.id.dvd_1_imgv:
			commandID = 1;
			deviceID = 15;
			break;
		case R.id.dvd_2_imgv:
			commandID = 2;
			deviceID = 15;
			break;
		case R.id.dvd_3_imgv:
			commandID = 3;
			deviceID = 15;
			break;
		case R.id.dvd_4_imgv:
			commandID = 4;
			deviceID = 15;
			break;
		case R.id.dvd_5_imgv:
			commandID = 5;
			deviceID = 15;
			break;
		case R.id.dvd_6_imgv:
			commandID = 6;
			deviceID = 15;
			break;
		case R.id.dvd_7_imgv:
			commandID = 7;
			deviceID = 15;
			break;
		case R.id.dvd_8_imgv:
			commandID = 8;
			deviceID = 15;
			break;
		case R.id.dvd_9_imgv:
			commandID = 9;
			deviceID = 15;
			break;
		case R.id.dvd_0_imgv:
			commandID = 0;
			deviceID = 15;
			break;
		case R.id.dvd_cancel_imgv:
			commandID = 12;	
			deviceID = 15;
			break;
		case R.id.dvd_input_imgv:
			commandID = 13;
			deviceID = 15;
			break;
		case R.id.dvd_fastprev_imgv:
			commandID = 19;
			deviceID = 15;
			break;
		case R.id.dvd_play_imgv:
			commandID = 21;
			deviceID = 15;
			break;
		case R.id.dvd_fastnext_imgv:
			commandID = 18;
			deviceID = 15;
			break;
		case R.id.dvd_prev_imgv:
			commandID = 17;	
			deviceID = 15;
			break;
		case R.id.dvd_menulist_imgv:
			commandID = 23;
			deviceID = 15;
			break;
		case R.id.dvd_next_imgv:
			commandID = 16;
			deviceID = 15;
			break;
		case R.id.dvd_volumeup_imgv:
			commandID = 14;
			deviceID = 15;
			break;
		case R.id.dvd_mute_imgv:
			commandID = 20;
			deviceID = 15;
			break;
		case R.id.dvd_volumedw_imgv:
			commandID = 15;
			deviceID = 15;
		break;
			
		default:
			// Any view not listed gets command -1 and device 0.
			commandID = -1;
			deviceID = 0;
			break;
		}
		// Index 0 holds the command and index 1 the device.
		onOffData[0] = commandID;
		onOffData[1] = deviceID;
		return onOffData;
	}
	
	/**
	 * Maps a view to its device number; views not listed give 0. For the AC, curtains, TV,
	 * fan and DVD both the container and a button resolve to the same number.
	 */
	public static byte getDeviceIndex(int viewID)
	{
		byte deviceID = 0;
		switch(viewID)
		{
		// Light layouts 2 to 4 map to devices 1 to 3, one below their layout number; dimmers use 4
		// and 5 and sockets 6 to 9.
		case R.id.light_linearlayout2:
			deviceID = 1;
			break;
		case R.id.light_linearlayout3:
			deviceID = 2;
			break;
		case R.id.light_linearlayout4:
			deviceID = 3;
			break;
		case R.id.seekBar1:
		case R.id.dimmer_1_label_textview:
			deviceID = 4;
			break;
		case R.id.seekBar2:
		case R.id.dimmer_2_label_textview:
			deviceID = 5;
			break;
		case R.id.socket_1_linearlayout:
			deviceID = 6;
			break;
		case R.id.socket_2_linearlayout:
			deviceID = 7;
			break;
		case R.id.socket_3_linearlayout:
			deviceID = 8;
			break;
		case R.id.socket_4_linearlayout:
			deviceID = 9;
			break;
		case R.id.ac_bg_relativeLayout:
		case R.id.imageButton_ac_power:
		case R.id.label_device_name_txtview:
			deviceID = 10;
			break;
		case R.id.curtain_1_linearlayout:
		case R.id.curtain_1_textview:
		case R.id.imageButton_curtain1_open:
			deviceID = 11;
			break;
		case R.id.curtain_2_linearlayout:
		case R.id.curtain_2_textview:
		case R.id.imageButton_curtain2_open:
			deviceID = 12;
			break;
		case R.id.tv_views_relative_layout:
		case R.id.tv_onoff_imagebutton:
			deviceID = 13;
			break;
		case R.id.fan_views_linearlayout:
		case R.id.fan_open_imagebutton:
			deviceID = 14;
			break;
		case R.id.dvd_onoff_imgv://DVD
		case R.id.dvd_pad_relativelayout:
			deviceID = 15;
		break;
		default:
			break;
		}
				
		return deviceID;
	}
	
	/**
	 * Short toast shown in the middle of the screen instead of at the default bottom position.
	 */
	final void showToast(int resId)
	{
		Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Static wrapper to re-enable the search button from other classes in the package.
	 */
	static void enableSearchButton(MainActivity activity)
	{
		activity.setSearchButtonEnabled(true);
	}

	/**
	 * The only setter that turns serverMode on; it allows openRoom to launch rooms other than room
	 * 12.
	 */
	static void markServerFound(MainActivity activity)
	{
		activity.serverMode = true;
	}

	/**
	 * Static wrapper that sets itemImageWidth back to 0.
	 */
	static void clearItemImageWidth(MainActivity activity)
	{
		activity.itemImageWidth = 0;
	}
	
	/**
	 * Request 1 is the room screen opened by openRoom. Result 1, or any result with bit 0x1000
	 * set, reloads settings and refreshes titles; 4 only reloads; 5 only refreshes. Requests 8 and
	 * 9 produce a new menu background; loadPhotoBackground ignores a null path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1)
		{
			// For example, result 0x1003 has the 0x1000 bit set and takes this branch. Result 5
			// has no such bit and only refreshes titles.
			if(resultCode == 1 || (resultCode & 0x1000) == 0x1000)
			{
				controller.loadSettings(false);
				this.refreshMenuText();
			}else if(resultCode == 4)
			{
				controller.loadSettings(false);
			}else if(resultCode == 0x5)
			{
				this.refreshMenuText();
			}
		}else if(requestCode == 8)
		{
			if(resultCode == RESULT_OK && data != null)
			{
				// The picked image's Intent is passed to HomeConfig, and the path it returns is
				// loaded.
				loadPhotoBackground(controller.handleImageResult(data, 0, 0));
			}
		}else if(requestCode == 9)
		{
			if(resultCode == RESULT_OK)
			{
				// No data is read for this request; HomeConfig supplies the path to load.
				loadPhotoBackground(controller.saveMenuBackground(0, 0));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent;
		Log.d("EHOME", "monCreate");
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// The "ip" extra is held until the end of onCreate and then overwrites
		// controller.password, after loadParams has run.
		String password = intent.getStringExtra("ip");
		backgroundBitmap = null;

		setContentView(R.layout.activity_main);
		//create params map
		int[] roomName = {
				R.string.main_menu_parlour,
				R.string.main_menu_bedroom,
				R.string.main_menu_bedroom1,
				R.string.main_menu_study,
				R.string.main_menu_kitchen,
				R.string.main_menu_dinnigroom,
				R.string.main_menu_washroom,
				R.string.main_menu_bathroom,
				R.string.main_menu_apotheca,
				R.string.main_menu_otherroom,
		};
		// Created empty here and filled through HomeConfig; the first ten menu titles read it
		// after loadParams.
		params = new EhomeParams[roomName.length];
		
		int[] roomItemNames = { 
				R.string.light_drop,
				R.string.light_spot, 
				R.string.light_wall_lamp,
				R.string.light_desk_lamp, 
				R.string.light_king, 
				R.string.light_down_lamp, 
				R.string.socket_id_1,
				R.string.socket_id_2, 
				R.string.socket_id_3,
				R.string.socket_id_4, 
				R.string.ac_control, 
				R.string.curtain_name1,
				R.string.curtain_name2,
				R.string.tv_control,
				R.string.Fan_control,
				R.string.dvd_control,
				
				};
		// The item count of 16 comes from the length of roomItemNames; the names themselves are
		// not passed on.
		controller = new HomeConfig(this, params, roomItemNames.length);
		controller.setConfirmListener(confirmListener);
		controller.setItemListener(cancelListener);
		// Must run before the menu is built, since the room tiles take their titles from params.
		controller.loadParams();
		

		//init the default ui
		serverMode = false;
		TextView labelView = (TextView)findViewById(R.id.title_textview);
		int[] screenSize = new int[2];
		int screenWidth = getScreenSize(screenSize);
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)labelView.getLayoutParams();
		// Title target is 6% of screen height. On a 1280-pixel screen that is 76 pixels, raised
		// below if the measured text is taller.
		lParams.height = screenSize[1] * 6 / 100;              // resize the title height to 6%
		// measure the views without constraints
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		final LinearLayout linearlayoutLabelBottom = (LinearLayout)findViewById(R.id.linearlayout_title_bottom);
		linearlayoutLabelBottom.measure(w, h);							    // now measure it
		// Measured with unspecified specs, so this is the bar's natural height, not a size limited
		// by the screen.
		bottomBarHeight = linearlayoutLabelBottom.getMeasuredHeight();
		labelView.measure(w, h);
		int titleHeight = labelView.getMeasuredHeight();

		// Keeps the title at least as tall as its text; this.titleHeight holds the final value
		// used later.
		if(titleHeight > lParams.height)			//text title height may be bigger when too much length
			lParams.height = titleHeight;
		this.titleHeight = lParams.height;
		labelView.setLayoutParams(lParams);

		ImageButton imageButton = (ImageButton)findViewById(R.id.main_screen_button);
		imageButton.measure(w, titleHeight);                      // now measure it
		int height = imageButton.getMeasuredHeight();
		int width = imageButton.getMeasuredWidth();
		//pad the buttons up to 90% of the title and bottom bar height
		int buttonSize = (this.titleHeight + bottomBarHeight) * 90 / 100;
		int paddingV;
		// Buttons are padded toward 90% of title plus bottom bar height. With title 76 and bar 60,
		// the target is 122, so a 48-pixel button gets (122-48)>>1 = 37 pixels above and below.
		if(height < buttonSize)
		{
			paddingV = (buttonSize - height) >> 1;
		}else{
			paddingV = 1;
		}
		int paddingH;
		if(width < buttonSize)
		{
			paddingH = (buttonSize - width) >> 1;
		}else{
			// A button already wider than the target gets a third of its width as side padding
			// instead.
			paddingH = width / 3;
		}
		imageButton.setPadding(paddingH, paddingV, paddingH, paddingV);
		imageButton.measure(w, titleHeight);                      // now measure it
		width = imageButton.getMeasuredWidth();

		// Left margin (screenWidth-2*width)/3 splits the spare width into three equal gaps around
		// two buttons: on 720 pixels with 200-pixel buttons, each gap is 106.
		lParams = (LinearLayout.LayoutParams)imageButton.getLayoutParams();
		//re-setting the distance layout
		lParams.leftMargin = (screenWidth-2*width)/3;
		imageButton.setLayoutParams(lParams);

		ImageButton serverButton = (ImageButton)findViewById(R.id.search_server_button);    
		serverButton.setPadding(paddingH, paddingV, paddingH, paddingV);
		lParams = (LinearLayout.LayoutParams)serverButton.getLayoutParams();
		//re-setting the distance layout
		lParams.leftMargin = (screenWidth-2*width)/3;
		lParams.rightMargin = lParams.leftMargin;
		serverButton.setLayoutParams(lParams);
		serverButton.setEnabled(true);

		imageButton.setOnClickListener(new ImageSelectClickListener(this));
		serverButton.setOnClickListener(new EnabledViewClickListener(this));

		LinearLayout tailViewLinearLayout = (LinearLayout)findViewById(R.id.tail_view_linearlayout);
		lParams = (LinearLayout.LayoutParams)tailViewLinearLayout.getLayoutParams();
		tailViewLinearLayout.measure(w, titleHeight);                      // now measure it
		lParams.height = tailViewLinearLayout.getMeasuredHeight();
		// The tail bar is kept at no less than an eighth of screen height, for example 160 on a
		// 1280-pixel screen.
		if(lParams.height < screenSize[1]/8)
		{
			lParams.height = screenSize[1]/8;		//must be at least 1/8 * screenHeight
			tailViewLinearLayout.setLayoutParams(lParams);
		}
		// The grid gets what remains: 1280 - 76 - 60 - 160 = 984 pixels in the example.
		final int curViewHeight = screenSize[1] - this.titleHeight - bottomBarHeight - lParams.height;
		gridHeight = curViewHeight;
		LinearLayout gridLinearLayout = (LinearLayout)findViewById(R.id.gridview_linearlayout);
		lParams = (LinearLayout.LayoutParams)gridLinearLayout.getLayoutParams();
		lParams.height = curViewHeight;
		gridLinearLayout.setLayoutParams(lParams);
		//texview
		final String label = String.format("%s %s",getResources().getString(R.string.Server_address_ip), controller.userName);
		this.setResultText(label, 0);

		//init handler for main UI
		GridView gridview = (GridView) findViewById(R.id.main_menu_gridview);  

		final String ROOM_IMG = "image";
		final String ROOM_TITLE = "text";
		int imgIDs[] = { R.drawable.main_menu_item_parlour,
				R.drawable.main_menu_item_bedroom,
				R.drawable.main_menu_item_bedroom1,
				R.drawable.main_menu_item_study,
				R.drawable.main_menu_item_kitchen,
				R.drawable.main_menu_item_dinnerroom,
				R.drawable.main_menu_item_washroom,
				R.drawable.main_menu_item_bathroom,
				R.drawable.main_menu_item_apotheca,
				R.drawable.main_menu_item_otherroom,
				R.drawable.main_menu_item_scene,
				R.drawable.main_menu_item_settings,
				};
		// Twelve tiles: ten rooms using params titles, then scene and settings with fixed strings.
		// Indexes 0 to 9 rely on params having ten entries.
		for (int index = 0; index < imgIDs.length; index ++) {  
			HashMap<String, Object> map = new HashMap<String, Object>();  
			map.put(ROOM_IMG, imgIDs[index]);  
			if(index == imgIDs.length-2)
			{
				map.put(ROOM_TITLE, getResources().getString(R.string.main_menu_scene));
			}else if(index == imgIDs.length - 1)	//if is length-1 for settings
				map.put(ROOM_TITLE, getResources().getString(R.string.main_menu_settings));
			else
				map.put(ROOM_TITLE, params[index].getTitle());								//get title submenu
			menuItems.add(map);  
		}
		//change the default grid layout
		int defaultGapX = 0;
		int defaultGapY = 0;
		int spaceX = 0;
		int spaceYTop = 0;
		// Spacing assumes three columns and four rows of tiles.
		int[] layoutParams = new int[6];	//0/1:w/h, 2/3/4/5:spaceX/left/spaceY/top
		w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		LayoutInflater inflaterLayout = LayoutInflater.from(this);
		View gridItemView = inflaterLayout.inflate(R.layout.main_menu_item, null);
		TextView itemTextView = (TextView) gridItemView.findViewById(R.id.mainmenu_item_txtview);
		ImageView itemImgView = (ImageView) gridItemView.findViewById(R.id.mainmenu_item_imgview);
		itemImgView.measure(w, h);	//get image width
		int imgWidth = itemImgView.getMeasuredWidth();
		FrameLayout frameView = (FrameLayout)gridItemView.findViewById(R.id.main_menu_item_frameLayout);
		frameView.measure(w, h);	//get item height
		int itemHeightTemp = frameView.getMeasuredHeight();
		int[] displays = new int[2];
		this.getScreenSize(displays);
		layoutParams[0] = imgWidth;
		RelativeLayout itemLayoutView = (RelativeLayout)gridItemView.findViewById(R.id.main_menu_item_relativelayout);
		itemLayoutView.measure(w, h);	//get item size
		layoutParams[1] = itemLayoutView.getMeasuredWidth();
		itemHeight = itemLayoutView.getMeasuredHeight();
		// Screens up to 240 wide split the spare width into four equal gaps. Wider screens use 80%
		// of the width: for 720 and 150-pixel images, (576-450)/3 = 42 between tiles.
		if(displays[0] <= 240)
			spaceX = (displays[0]-imgWidth*3)/(3+1);
		else
			spaceX = (displays[0]*80/100-imgWidth*3)/(3);		// use more space
		// Left and right grid padding centres the columns: (720-126-450)>>1 = 72 in the same
		// example.
		defaultGapX = (displays[0]-spaceX*3-imgWidth*3)>>1;		//GridView's padding left
		if(displays[1] <= 320)
			spaceYTop = (curViewHeight-itemHeightTemp*4)/(3);
		else
			spaceYTop = (curViewHeight*96/100-itemHeightTemp*4)/(3);		// use more space
		// A non-positive vertical gap, which occurs when four rows do not fit, is forced to 1.
		if(spaceYTop <=0)
			spaceYTop = 1;
		// With a 984 grid and 200-pixel items, the vertical gap is (944-800)/3 = 48 and the top
		// padding is (984-144-800)>>1 = 20.
		defaultGapY = (curViewHeight-spaceYTop*(3)-itemHeightTemp*4)>>1;
		
		layoutParams[2] = spaceX;
		layoutParams[3] = defaultGapX;
		layoutParams[4] = spaceYTop;
		layoutParams[5] = defaultGapY;
		MainMenuAdapter saImageItems = new MainMenuAdapter(  
				this,
				this,
				menuItems,//数据源   
				new String[] {ROOM_IMG,ROOM_TITLE},
				new int[] {R.id.mainmenu_item_imgview,R.id.mainmenu_item_txtview});
		// Spacing and padding go on the GridView itself, so tile sizes follow the item layout and
		// only the gaps change.
		gridview.setHorizontalSpacing(layoutParams[2]);
		gridview.setVerticalSpacing(layoutParams[4]);
		gridview.setPadding(layoutParams[3],layoutParams[5],layoutParams[3],layoutParams[5]);	//GridView's padding left
		itemImageWidth = layoutParams[0];
		itemWidth = layoutParams[1];
		gridview.setAdapter(saImageItems);

		gridview.setOnItemLongClickListener(new RoomLongClickListener(this));
		gridview.setOnItemClickListener(new SceneItemClickListener(this));
		//adjust the user's config
		if(controller.imagePath != null)
		{
			// A saved background whose file has vanished is dropped from the settings, so the
			// loadPhotoBackground call below receives null and does nothing.
			if(!(new File(controller.imagePath)).exists())	//clear the imagePath
			{
				controller.imagePath = null;
				controller.saveSettings(0);
			}
			loadPhotoBackground(controller.imagePath);
		}
		//connect the server
		controller.password = password;
		// The handler comes from the constructor, and the network type is read once here for the
		// connection's whole life.
		connection = new EhomeConnection(
				messageHandler,
				MainActivity.getNetworkType(this),
				false,
				controller.password);
		// Null makes startSearch disable the search button through setSearchButtonEnabled.
		startSearch(null);
		
	}
    
	public MainHandler messageHandler;
	/**
	 * The handler is created at construction so it already exists when onCreate hands it to
	 * EhomeConnection.
	 */
	public MainActivity()
	{
		messageHandler = new MainHandler(this);
	}

	@Override
	protected void onDestroy() {
		// The null check covers an activity destroyed before onCreate reached the connection step.
		if (connection != null) {
			this.connection.disconnect(true); // reset connection
		}
		// Releases the background bitmap this activity owns.
		if(backgroundBitmap != null)
		{
			backgroundBitmap.recycle();
		}
		super.onDestroy();
		Log.d("EHOME", "monDestroy");
	}
	@Override
	protected void onPause() {
		super.onPause();

		Log.d("EHOME", "monPause");
	}
	@Override
	protected void onRestart() {
		super.onRestart();

		Log.d("EHOME", "monRestart");
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("EHOME", "monResume");
	}
}
