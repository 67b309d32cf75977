/*
 * Shows a single-choice Android dialog for a Unity game object and reports the tapped index back
 * to it. The static options_array must be filled before Init copies it into an adapter, and Init
 * must run before Show. Show builds the dialog on the UI thread, and a tap sends the index as a
 * string to the object's OnChange method.
 */
package jp.cyriria.drprn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.unity3d.player.UnityPlayer;

public class DropDownList {
  
  public static String[] options_array;
  private DialogInterface.OnClickListener Hide = new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int which){
    	
      UnityPlayer.UnitySendMessage(gameObjectName, "OnChange", String.valueOf(which));
      alertDialog.dismiss();
    }
  };

  protected String gameObjectName;
  protected ArrayAdapter<String> options; 
  protected AlertDialog alertDialog;

  public void Init(String gameObjectName_){
    
    gameObjectName = gameObjectName_;
    
    options = new ArrayAdapter<String>(UnityPlayer.currentActivity, android.R.layout.select_dialog_singlechoice);
    
    for (int i = 0; i < options_array.length; i++) {
      options.add(options_array[i]);
    }
      
  }
  
  public void Show(int selectedIndex){
    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
      public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
      
        builder.setTitle("please select");
        // A selectedIndex of -1 shows the list with no item checked.
        builder.setSingleChoiceItems(options, selectedIndex, Hide);
        alertDialog = builder.create();
      
        alertDialog.show();
      }
    });
  }
 
}
