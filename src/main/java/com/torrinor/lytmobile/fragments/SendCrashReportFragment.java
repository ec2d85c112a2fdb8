/*
 * Shows a yes/no dialog; on yes it copies the app's crashes database into a DBExport folder on
 * external storage, then opens an email chooser with that copy attached. exportDB performs the
 * copy and calls sendMailWithDB only if the copy succeeded; an IOException is logged and shown as
 * an error toast instead. sendMailWithDB rebuilds the same folder and file name on its own, so the
 * two methods must agree on them.
 */
package com.torrinor.lytmobile.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.torrinor.lytmobile.R;
import com.valnofen.lyt.utilities.MyLog;
import com.valnofen.lytmobile.fragments.LytBatteryDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SendCrashReportFragment extends DialogFragment{
	
	private AlertDialog dialog;
	
	public static LytBatteryDialogFragment.OnCancelBatteryLytFinishListener bListener;
	
	/**
	 * The title comes from a string resource in onCreateDialog; dialogTitle is not read.
	 */
	public static SendCrashReportFragment newInstance(String dialogTitle) {
		return new SendCrashReportFragment();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
        View totalview = inflater.inflate(R.layout.lyt_send_crash_report, null);
		
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        builder.setTitle(getResources().getString(R.string.send_crash_report_title));
        builder.setView(totalview);
        
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
                   exportDB();
			}
		});
		
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				SendCrashReportFragment.this.dialog.dismiss();
			}
		});
    	dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}	   
	    
	private void exportDB() {
	        
	        String exDirPath = Environment.getExternalStorageDirectory().toString()+"/DBExport";
	        
	        File exportDir = new File(exDirPath);
	        
	        // mkdir creates only the last folder level. If the folder is still missing, the
	        // FileOutputStream below throws an IOException and the catch block handles it.
	        if (!exportDir.exists()) {
	            exportDir.mkdir();
	        }
	        
	        FileChannel source=null;
	        FileChannel destination=null;
	        String backupDBPath = "crashes.db";
	        
	        // Resolves the "crashes" database in the app's database folder. If that file is
	        // missing, FileInputStream throws FileNotFoundException and the error toast is shown.
	        File currentDB = getActivity().getDatabasePath("crashes");
	        File backupDB = new File(exportDir, backupDBPath);
	        
	        try {
	            source = new FileInputStream(currentDB).getChannel();
	            destination = new FileOutputStream(backupDB).getChannel();
	            // Copies source.size() bytes from position 0. The output stream truncates any
	            // earlier crashes.db first, so a smaller database leaves no stale tail.
	            destination.transferFrom(source, 0, source.size());
	            source.close();
	            destination.close();
	            MyLog.i("DB", "Database exported!"); 
	            
	            // Runs only after a successful copy, so the mail never attaches a copy that failed
	            // to write.
	            sendMailWithDB();
	            
	        } catch(IOException e) {
	        	MyLog.e("CRASH", e.toString()); 
	        	Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
	        	
	        }
	 }
	    
 private void sendMailWithDB(){
	    String filelocation_str = Environment.getExternalStorageDirectory().getAbsolutePath()+"/DBExport";
        String filename="crashes.db";
        File filelocation = new File(filelocation_str, filename);

        Uri path = Uri.fromFile(filelocation);
        
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String to[] = {"crashreports@mail.example"};
        
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        emailIntent.setType("message/rfc822");
        
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
        // the attachment
        emailIntent.putExtra(Intent.EXTRA_STREAM, path);
        // the mail subject
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Crash database");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        
        // The chooser wrapper shows the app picker on every send.
        startActivity(Intent.createChooser(emailIntent , "Send email..."));
    }    

}
