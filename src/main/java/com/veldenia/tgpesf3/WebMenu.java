/*
 * Shows the game's menu as a bundled HTML page in a WebView and lets that page call back into Java
 * through an object exposed as "app". Three on/off settings are kept in static fields, read from a
 * private file at startup, pushed into the page once it finishes loading, and rewritten to the
 * file whenever the page toggles one. At startup a background thread copies the bundled "gamedata"
 * asset folder into the app's private files directory. The page's play command opens the game
 * activity only after loadDone has become true; otherwise it shows a wait message.
 */
package com.veldenia.tgpesf3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class WebMenu extends Activity {
	
	 public static WebView myWebview;
	 /**
	  * Set true by onPageFinished and by the copy thread when it ends. Read by the JavaScript
	  * callback before it allows play.
	  */
	 public static boolean loadDone = false;
	 public static AssetManager myAsset;
	 
	 
	 /**
	  * These defaults of 1 stay in use, and are written out, when no config file can be read.
	  */
	 private static int  m_bSkip = 1; //0=Off 1=On
	 private static int  m_bSubTitle = 1;   //0=Off 1=On
	 private static int  m_bMusic = 1; //0=Off 1=On
	 /**
	  * OutputStreamWriter.write(int) writes each value as one character whose code is that number,
	  * so 0 or 1 becomes a single byte. The order skip, subtitle, music must match readconfigFile.
	  * Each call replaces the whole file.
	  */
	 protected void setConfigFile(int skip, int Subtitle, int music)
	 {
		 OutputStreamWriter fileout; 
		   try {
				   fileout =
				            new OutputStreamWriter( openFileOutput("gameconfig.dat", Context.MODE_PRIVATE));
				            fileout.write( skip);
				            fileout.write( Subtitle);
				            fileout.write( music);
				            fileout.close();
			} catch (IOException e) {
			
			}			
	 }
	 protected void readconfigFile()
	 {
		 InputStreamReader filein; 
		   try {
				   filein =
				            new InputStreamReader( openFileInput("gameconfig.dat"));
				            // read() returns the stored character code, or -1 if the file is
				            // shorter than three characters. Only 1 counts as on elsewhere, so -1
				            // reads as off.
				            m_bSkip = filein.read( );
				            m_bSubTitle = filein.read();
				            m_bMusic = filein.read();
				            filein.close();
				            Log.w("SAMRET","Read Config Success");
				           
			} catch (IOException e) {
					// A missing file throws FileNotFoundException, which is an IOException, so the
					// first run ends here and saves the current values.
					Log.w("SAMRET","Read Config Fail make new one");
					setConfigFile( m_bSkip,  m_bSubTitle,  m_bMusic);					
			}			
	 }
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        myAsset = getAssets();
	        // The copy runs off the UI thread so a large asset folder does not block the menu from
	        // showing.
	        new Thread(new MyCopyAsset()).start();
	        
	        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	     	setContentView(R.layout.menu_view);	        
	     	   
	    	WebView mBrowser = findViewById(R.id.mwebview);
	    	mBrowser.loadUrl("file:///android_asset/menu.html");
	    	mBrowser.getSettings().setJavaScriptEnabled(true);   
	    	mBrowser.addJavascriptInterface(new WebViewJavaScriptInterface(this),"app");
	    	// The loadUrl call above returns before the page has loaded, so these flags are set
	    	// before onPageFinished pushes them into the page.
	    	readconfigFile();
	    	myWebview = mBrowser;
	    	
	    	mBrowser.setWebViewClient(new WebViewClient() 
            {
            public void onPageFinished(WebView view, String url)
              {
            	loadDone = true;
            	// Each javascript: URL calls a function defined in menu.html. Every checkbox is
            	// set explicitly to true or false so the page matches the stored value.
            	view.loadUrl("javascript:PMShow('mm_unlock_now',false);");
              		if(m_bSkip == 1)
              			view.loadUrl("javascript:PMCheck('op_skip_check',true);");
              		else
              			view.loadUrl("javascript:PMCheck('op_skip_check',false);");
              		if(m_bSubTitle == 1)
              			view.loadUrl("javascript:PMCheck('op_text_check',true);");
              		else
              			view.loadUrl("javascript:PMCheck('op_text_check',false);");
              		if(m_bMusic == 1)
              			view.loadUrl("javascript:PMCheck('op_music_check',true);");
              		else
              			view.loadUrl("javascript:PMCheck('op_music_check',false);");
              		
              }
            }
            );

	    }
	   
	    
	
	 /**
	  * The page calls its methods through the name "app" registered in onCreate.
	  */
	 public class WebViewJavaScriptInterface
	    {
		 private Context context;
	      
			public WebViewJavaScriptInterface(Context context)
			{
			this.context = context;
			}
	       
	       
	        @JavascriptInterface
	        public void makeToast(String message,boolean enabled, boolean bsellpage) 
	        {			      	
	        	// When bsellpage is true, message is treated as a URL and handed to whatever app
	        	// handles ACTION_VIEW. Otherwise message is a command name.
	        	if(bsellpage == true )
	        	{	        		
		        	   Intent viewIntent = 
		        			    new Intent(Intent.ACTION_VIEW,
		        			    Uri.parse(message));
		        			startActivity(viewIntent);
	        		
	        	}
	        	else
	        	{
		        	if(message.equals("_skip"))
		        	{	        		
		        		if(enabled == true)
		        			m_bSkip = 1;
		        		else if(enabled == false)
		        			m_bSkip = 0;
		        		 // All three fields are written again so the file always holds the full
		        		 // set in its fixed order.
		        		 setConfigFile( m_bSkip,  m_bSubTitle,  m_bMusic);
		        	}
		        	else if(message.equals("_music"))
		        	{
		        		if(enabled == true)
		        			m_bMusic = 1;
		        		else if(enabled == false)
		        			m_bMusic = 0;
		        		 setConfigFile( m_bSkip,  m_bSubTitle,  m_bMusic);
		        	}
		        	else if(message.equals("_text"))
		        	{	        		
		        		if(enabled == true)
		        			m_bSubTitle = 1;
		        		else if(enabled == false)
		        			m_bSubTitle = 0;
		        		 setConfigFile( m_bSkip,  m_bSubTitle,  m_bMusic);
		        		
		        	}
		        	else if(message.equals("reset"))
		        	{
	        			String	saveFolder = Environment.getExternalStorageDirectory() +"/SF3gen/Saves/";
	                    File folder = new File(saveFolder);
	    	            // mkdirs returns true only when it creates the folder. A newly made folder
	    	            // is empty, so nothing needs deleting.
	    	            boolean created = folder.mkdirs();
	    	            
	    	            // folder already existed (or could not be made): clear its files
	    	            if(created == false)
	    	            {
	    	         	   File delfile;
	                   // list() returns null when the path is not a readable directory, which the
	                   // check below handles. delete() removes files and empty subfolders only.
	                   String[] filelist = folder.list();
	                   if(filelist != null)
	                   {
	                   for(int i=0;i<filelist.length;i++)
	                   {
	                        delfile = new File(folder,filelist[i]);
	                        delfile.delete();
	                   }
	                   }
	    	            }
		        	}
		        	else if(message.equals("mm_play_now"))
		        	{
		        		// Tapping play before loading is done only shows a message. No play
		        		// request is queued.
		        		if(loadDone == false)
		        			Toast.makeText(context, "Installing.... Please wait", Toast.LENGTH_LONG).show();
		        		else
		        			GotoGamePlay();
		        	}					     	
	        	}
	        }
	    }
	    public void GotoGamePlay()
		   {
		    Intent mIntent = new Intent(this, ScummVMActivity.class);           
		    startActivity(mIntent );
		   } 
	    
	    
	    public class MyCopyAsset implements Runnable 
	    {
	        private final String obbFileName = "gamedata.obb";
	        /**
	         * Recurses through the asset tree. A name containing a dot is copied as a file, and
	         * any other name is descended into as a folder. Using &= keeps copying after a
	         * failure, but any failure makes the result false.
	         */
	        private boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath) 
	        {
	            try 
	            {
	                String[] files = assetManager.list(fromAssetPath);
	                boolean res = true;
	                for (String file : files)
	                {
	                    if (file.contains("."))
	                        res &= copyAsset(assetManager, fromAssetPath + "/" + file, file);
	                    else 
	                        res &= copyAssetFolder(assetManager, fromAssetPath + "/" + file);
	                }
	                return res;
	            } catch (Exception e) 
	            {
	                e.printStackTrace();
	                return false;
	            }
	        }
	         
	        private boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath)
	        {
	             
	            try 
	            {
	                InputStream in = assetManager.open(fromAssetPath);
	                // Only the bare file name is used, so every asset lands in one flat directory
	                // no matter which subfolder it came from.
	                File theFile = new File(getFileStreamPath("").getPath() + "/"+ toPath );
	                 
	                if(theFile.exists() )
	                {
	                	// If an existing file's length equals the stream's available() count, the
	                	// copy is skipped, so a restart does not copy unchanged files again.
	                	if(theFile.length() == in.available() )
	                	{
	                		Log.w("FileLoad", "Have File " + Environment.getExternalStorageDirectory()+ "/Android/obb/" + getPackageName() + "/"+ toPath);
	                		in.close();
	                		return true;
	                	}
	                	else
	                		Log.w("FileLoad", "File " + theFile.length() + "<>" + in.available() );
	                }
	                else
	                	Log.w("FileLoad", "Not Have File" + Environment.getExternalStorageDirectory()+ "/Android/obb/" + getPackageName() + "/"+ toPath );
	                			                		
	                // MODE_PRIVATE overwrites any earlier copy, including one whose size did not
	                // match.
	                OutputStream out = openFileOutput(toPath,MODE_PRIVATE);
	                copyFile(in, out);
	                in.close();
	                out.flush();
	                out.close();
	                return true;
	            } catch(Exception e)
	            {
	                e.printStackTrace();
	                return false;
	            }
	        }
	        private void copyFile(InputStream in, OutputStream out) throws IOException 
	        {
	            byte[] buffer = new byte[2048];
	            int read;
	            // Only the bytes actually read are written. For example, a 5000-byte asset goes
	            // out as 2048, 2048 and then 904 bytes.
	            while((read = in.read(buffer)) != -1)
	            {
	              out.write(buffer, 0, read);
	            }
	        }
	         
	     
		
			public void run()
			{
				copyAssetFolder(myAsset, "gamedata");					
					 // The result of the copy is ignored, so loadDone becomes true even if some
					 // assets failed to copy.
					 loadDone = true;
			}
	     }
	    

		
}
