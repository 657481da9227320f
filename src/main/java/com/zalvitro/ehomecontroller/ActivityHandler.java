package com.zalvitro.ehomecontroller;

import android.os.Handler;
import android.os.Message;
import android.widget.GridView;

import java.lang.ref.WeakReference;

/**
 * Holds the activity weakly, so queued messages do not keep a finished SceneActivity alive.
 */
final class ActivityHandler extends Handler
 {

     public ActivityHandler(SceneActivity sceneActivity)
     {
         activityRef = new WeakReference<SceneActivity>(sceneActivity);
     }

     public final void handleMessage(Message message)
     {
         SceneActivity scenein = activityRef.get();
         // the activity may already be collected when a late message arrives
         if (scenein == null)
             return;
         // Codes: 1 connected, 2 server not found, 3 reply received, 4 no network, 6 timeout.
         // Anything else is ignored.
         switch(message.what)
         {
         default:
             break;

         case 1:
             scenein.connection.resendLast();
             break;

         case 2:
             scenein.showToast(R.string.server_not_found);
             break;

         case 3:
             // The connection is marked idle before the reply is examined, so a failed reply still
             // frees it for the next request.
             scenein.connection.disconnect(true);
             if(message.arg1 > 0)
             {
                 byte abyte0[] = message.getData().getByteArray("msgdata");
                 byte cmd = abyte0[0];
                 // First byte -1 means the operation failed. A value of 8 updates the code table,
                 // and any other value updates the room view.
                 if(cmd == -1)
                 {
                     scenein.showToast(R.string.operate_fail);
                 } else
                 if(cmd == 8)
                 {
                     // The third byte is replaced with the request target before the three bytes
                     // are stored.
                     abyte0[2] = (byte)scenein.connection.getSelectedId();
                     DeviceCodeTable.setValue(abyte0[0], abyte0[1], abyte0[2]);
                     // gridView can be null, and then only the table is updated.
                     if(scenein.gridView != null)
                        ((SceneGridAdapter)((GridView)scenein.gridView.findViewById(R.id.scene_gridview)).getAdapter()).notifyDataSetChanged();
                 } else
                     scenein.updateDeviceView(scenein.connection.getSelectedId(), abyte0);
             }
             break;

         case 4:
          	 scenein.showToast(R.string.no_valid_network);
             break;

         case 6:
             scenein.showToast(R.string.connect_time_out);
             scenein.connection.disconnect(true);
             break;
         }
         
     }

     WeakReference<SceneActivity> activityRef;
 }
