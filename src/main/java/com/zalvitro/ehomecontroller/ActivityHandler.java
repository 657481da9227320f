/*
 * Turns the numeric codes of messages posted to the scene screen's handler into UI or connection
 * actions on that screen. The activity is held only through a weak reference, so queued messages
 * do not keep a closed screen alive. Codes 1, 2, 3, 4 and 6 are handled, and any other code is
 * ignored.
 */
package com.zalvitro.ehomecontroller;

import android.os.Handler;
import android.os.Message;
import android.widget.GridView;

import java.lang.ref.WeakReference;

final class ActivityHandler extends Handler
 {

     public ActivityHandler(SceneActivity sceneActivity)
     {
         activityRef = new WeakReference<SceneActivity>(sceneActivity);
     }

     public final void handleMessage(Message message)
     {
         SceneActivity activity = activityRef.get();
         // the activity may already be collected when a late message arrives
         if (activity == null)
             return;
         switch(message.what)
         {
         default:
             break;

         case 1:
             activity.connection.resendLast();
             break;

         case 2:
             activity.showToast(R.string.server_not_found);
             break;

         // A reply arrived: the connection is closed first, and an arg1 above zero means a byte
         // array under the key "msgdata" is attached, whose first byte picks the action.
         case 3:
             activity.connection.disconnect(true);
             if(message.arg1 > 0)
             {
                 byte reply[] = message.getData().getByteArray("msgdata");
                 byte cmd = reply[0];
                 // A first byte of -1 (0xFF as unsigned) only shows the failure toast.
                 if(cmd == -1)
                 {
                     activity.showToast(R.string.operate_fail);
                 } else
                 if(cmd == 8)
                 {
                     // Byte 2 is overwritten with the selected id before storing, so the table
                     // entry is keyed to that id; the scene grid is redrawn only if the grid view
                     // exists.
                     reply[2] = (byte)activity.connection.getSelectedId();
                     DeviceCodeTable.setValue(reply[0], reply[1], reply[2]);
                     if(activity.gridView != null)
                        ((SceneGridAdapter)((GridView)activity.gridView.findViewById(R.id.scene_gridview)).getAdapter()).notifyDataSetChanged();
                 } else
                     activity.updateDeviceView(activity.connection.getSelectedId(), reply);
             }
             break;

         case 4:
          	 activity.showToast(R.string.no_valid_network);
             break;

         case 6:
             activity.showToast(R.string.connect_time_out);
             activity.connection.disconnect(true);
             break;
         }
         
     }

     WeakReference<SceneActivity> activityRef;
 }
