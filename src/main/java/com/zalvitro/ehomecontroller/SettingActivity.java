/*
 * Shows one room's items as a checkable list and returns the outcome to the caller. It reads the
 * screen width and button height from the "param" int array, the room index from "roomid" and
 * every room's EhomeParams from "allparam", and wraps them in a HomeConfig. Each item maps to an
 * icon, its name and its flag. Leaving through back calls finishWithResult before finishing.
 */
package com.zalvitro.ehomecontroller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingActivity extends Activity {
    public SettingActivity() {
	super();
    }

    /**
     * When syncStatus changes the current room's status, settings are saved with argument 3. The
     * result code is paramStore.getFlags(), and the intent carries nextIndex() as "roomid". It
     * sets the result but does not finish the activity.
     */
    final void finishWithResult()
    {
	if(paramStore.getCurrentParams().syncStatus())
	    paramStore.saveSettings(3);
	Intent answer=new Intent();
	answer.putExtra("roomid", paramStore.nextIndex());
	SettingActivity.this.setResult(paramStore.getFlags(), answer);

    }

    private EhomeParams[] params=null;
    HomeConfig paramStore=null;
    
    // actual items for ListView
    ArrayList items = new ArrayList();
    LayoutInflater inflater;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	Intent intent=getIntent();
        int[] param=intent.getIntArrayExtra("param");

	int screenId=intent.getIntExtra("roomid", 0);

        Parcelable pars[]=intent.getParcelableArrayExtra("allparam");
	// Every entry of "allparam" must be an EhomeParams, or the cast fails.
	params=new EhomeParams[pars.length];
        for(int i=0;i<pars.length;i++)
            params[i]=(EhomeParams)pars[i];
	// The room index is narrowed to a byte before reaching HomeConfig.
	paramStore=new HomeConfig(this, params, (byte)screenId);
	paramStore.loadSettings(false);
	
	String title=params[screenId].getTitle();
	
        setContentView(R.layout.setting_list_layout);

	// Index 2 of "param" is the button height; index 0, used below, is the screen width.
	int btnHeight=param[2];

	View titleLinear=findViewById(R.id.sub_title_linearlayout);
	SceneActivity.setupTitle(getResources(), titleLinear, btnHeight, title, new SaveAndExitListener(this), null);
	
	LinearLayout.LayoutParams saveButParams=(LinearLayout.LayoutParams)titleLinear.getLayoutParams();
	saveButParams.height=btnHeight;
	titleLinear.setLayoutParams(saveButParams);
	
        inflater = LayoutInflater.from(SettingActivity.this);       
        
	screenWidth=param[0];

	// need to fill in items from stored data
	String[] values=params[screenId].getValues();
	int sep=screenWidth;
	// flags must have at least as many entries as values, since each row reads flags[i].
	byte[] flags=params[screenId].getFlags();
	for(int i=0;i<values.length;i++)
	    {
		HashMap map=new HashMap();
		// Icons follow item position: 0 to 3 lights, 4 and 5 dimmers, 6 to 9 sockets, 10 AC, 11
		// and 12 curtains, 13 TV, 14 fan, and 15 or anything beyond DVD.
		switch (i)
		    {
		    case 0:
		    case 1:
		    case 2:
		    case 3:
			map.put("image", R.drawable.list_item_light);
			break;
		    case 4:
		    case 5:
			// dimmers
			map.put("image", R.drawable.list_item_dimmer);
			break;
		    case 6:
		    case 7:
		    case 8:
		    case 9:
			// sockets
			map.put("image", R.drawable.list_item_socket);
			break;
		    case 10:
			// ac
			map.put("image", R.drawable.list_item_ac);
			break;
		    case 11:
		    case 12:
			// curtain
			map.put("image", R.drawable.list_item_curtain);
			break;
		    case 13:
			// TV
			map.put("image", R.drawable.list_item_tv);
			break;
		    case 14:
			// Fan
			map.put("image", R.drawable.list_item_fan);
			break;
		    case 15:
		    default:
			// DVD
			map.put("image", R.drawable.list_item_dvd);
			break;
		    }
		map.put("text",values[i]);
		map.put("check", flags[i]);
		items.add(map);
	    }	
        String[] from = new String[] { "image", "text", "check"};//动态数组与ImageItem对应的子项        
	// Each view id here lines up by position with the key at the same position in from.
	int[] to = new int[] { R.id.list_menu_item_imgview, R.id.list_menu_item_textview, R.id.list_menu_item_checkbox};
        SettingListAdapter fileAdapter = new SettingListAdapter(
								this, 
								this,
								items,//数据源 
								from,//ArrayList<HashMap<String, Object>>一一对应 
								to
								);
        ListView listView = (ListView) findViewById(R.id.setting_listview);
        listView.setAdapter(fileAdapter);
        listView.setDividerHeight(0);
	listView.setCacheColorHint(0x00000000);

	LinearLayout.LayoutParams listParams=(LinearLayout.LayoutParams)listView.getLayoutParams();
	// Insets the list by 5% of the screen width on each side: a 720 px screen gives 36 px margins.
	listParams.leftMargin=sep*5/100;
	listParams.rightMargin=listParams.leftMargin;
	listView.setLayoutParams(listParams);
	listView.setSelector(new ColorDrawable(0)); 
    }
    int screenWidth;

    @Override
    protected void onDestroy() {
	super.onDestroy();
	Log.d("EHOME", "sdestroy");
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
	boolean result=true;
	// Back sets the result before finishing and is consumed; other keys go to the default
	// handling.
	if(keyCode==KeyEvent.KEYCODE_BACK)
	    {
		finishWithResult();
		SettingActivity.this.finish();
	    }
	else
	    result=super.onKeyUp( keyCode, event );

	return result;
    }

    View.OnClickListener itemClickListener=new SettingCheckListener(this);
        	
    
    @Override
	protected void onPause() {
	Log.d("EHOME", "sonPause");
	super.onPause();
    }

    @Override
	protected void onRestart() {
	Log.d("EHOME", "sonRestart");	
	super.onRestart();
    }
    
    
    @Override
	protected void onResume() {
	Log.d("EHOME", "sonResume");	
	super.onResume();
    }

}
