/*
 * Lists the health education sheets for one admission account and opens a chosen sheet as a PDF.
 * onCreate sets the layout and toolbar, then findViews reads the acc_no extra (Pt_ipb passes it)
 * and, when a network is present, starts GetOHEDRMTask with it. getData parses that task's reply
 * into the shared data list, and MyAdapter reads that list to draw each row. Tapping a row's title
 * or image button asks for confirmation and then runs GetEdudmTask with the row's FKEY; its reply
 * goes to a PDF viewer. Both tasks write the shared ws_return field and show and close a progress
 * dialog around their call.
 */
package tw.org.ELRONIA;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.WS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pt_hedrm extends AppCompatActivity {

    /**
     * The activity itself, used as the Context for the Notifier, dialogs, adapter and launched
     * intents. Field initialisers run in order, so msg is built with this same object.
     */
    Context act = this;
    Notifier msg = new Notifier(act);
	private String ws_return;	
	
    /**
     * Rows parsed from the list reply, one map per sheet with the keys showChtNam, EDU_DATETIME,
     * TARGET_GROUP and FKEY. It stays null until GetOHEDRMTask gets a usable reply, and MyAdapter
     * is created only after it is set.
     */
    private List<Map<String, Object>> data;
    private ListView lv;
    private TextView tv_msg;
    /**
     * Admission account number taken from the launching intent. It is null if the extra was
     * absent, and it is passed unchanged to the list request.
     */
    private String _acc_no;
    
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_pt_hedrm);

        FN.os_policy();

	    // The toolbar is set up before findViews, because findViews may show a dialog or start the
	    // request straight away.
	    initToolbar();
	    findViews();

	  }
	  
	    private void initToolbar(){
	        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
	        setSupportActionBar(toolbar);
	        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_pt_hedrm));
	        toolbar.setSubtitle("");
	        setSupportActionBar(toolbar);
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        getSupportActionBar().setElevation(0);

	    }     

	    private void findViews() {
	    	_acc_no = getIntent().getStringExtra("acc_no");
	    	tv_msg = (TextView) findViewById(R.id.tv_msg);
	    	lv = (ListView) findViewById(R.id.listView1);   
	    	
	        // Without a network the request is not made, and the list stays empty behind the error
	        // dialog.
	        if (FN.isNetworkConnected(act)) {
	        	new GetOHEDRMTask().execute(_acc_no);
	        } else {
	        	FN_MsgDialog.API_ERROR_Dialog(act);
	        } 	    	
	    	
	    } 	  

	    /**
	     * Turns the JSON array text into row maps and trims each value. A parse error, or a row
	     * missing one of the four keys (get throws), ends the loop, but the rows built so far are
	     * still returned: two good rows followed by a bad third give a list of two. Text that is
	     * not an array gives an empty list.
	     */
	    private List<Map<String, Object>> getData(String result_string) {
	        List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();

	        try {
	            JSONArray jsonArray = new JSONArray(result_string);

	            for (int i = 0; i < jsonArray.length(); i++) {
	                JSONObject jsonObject = jsonArray.getJSONObject(i);
	                HashMap<String, Object> hmap = new HashMap<String, Object>();

	                hmap.put("showChtNam", jsonObject.get("showChtNam").toString().trim());	                	
	                hmap.put("EDU_DATETIME", jsonObject.get("EDU_DATETIME").toString().trim());
	                hmap.put("TARGET_GROUP", jsonObject.get("TARGET_GROUP").toString().trim());
	                hmap.put("FKEY", jsonObject.get("FKEY").toString().trim());

	                lst.add(hmap);
	            }

	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        return lst;
	    } 

	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.sys_main, menu);
	        return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle action bar item clicks here.
	        int id = item.getItemId();

	        // android.R.id.home is the up arrow enabled in initToolbar and acts as back. R.id.home
	        // is the app's own item from sys_main and opens Sys_main with a fade. Every item is
	        // reported as handled.
	        switch (id){
	            case android.R.id.home:
	                onBackPressed();
	                break;

	            case R.id.home:
	                Intent actMain = new Intent();
	                actMain.setClass(Pt_hedrm.this, Sys_main.class);
	                startActivity(actMain);
	                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	                break;
	        }

	        return true;
	    }


	/**
	 * Fetches the sheet list for the account passed as its single argument. doInBackground runs on
	 * a worker thread; the pre and post steps run on the UI thread.
	 */
	class GetOHEDRMTask extends AsyncTask<String, Integer, String> {
		int nowCount;

		@Override
		protected String doInBackground(String... arg0) {

			try {
				// If the call throws, null is returned, never what ws_return held before.
				ws_return = WS.api_get_hedrm(FN.zone, arg0[0]);
			} catch (Exception e) {
				e.printStackTrace();
				ws_return = null;
			}
			return ws_return;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

	        FN.show_ProgressDialog(act, "", "讀取資料中...");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);



		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

	        // Closed before any branch, so the dialog goes away on failure, on an empty reply and
	        // on success alike.
	        FN.pb.dismiss();	            

			// A failed call (null) shows the connection error dialog. Otherwise only the length is
			// tested. Any reply exactly three characters long counts as no data and sends the user
			// back when OK is pressed.
			if (result == null) {
				FN_MsgDialog.API_ERROR_Dialog(act);
			} else if (String.valueOf(result.length()).equals("3")) {
		        msg.MessageBox('m', "開啟衛教單張",
		        		"查無相關衛教資訊~", "確 定", null, null, new Notifier.MessageBoxListener() {

							@Override
							public void clk_Button1() {
								onBackPressed();
							}
							
							@Override
							public void clk_Button2() {
							}
							
							@Override
						    public void clk_Button3() {
							}	        					
		        	
		        });					
			}
			else
			{
				// data must be set before the adapter is built, since getCount and getView read it
				// directly.
				data = getData(result);
				MyAdapter adapter = new MyAdapter(act);
		        adapter.notifyDataSetChanged();
		        lv.setAdapter(adapter);
		        FN.setListViewHeightBasedOnChildren(lv);
			}

		}
	} 	
	
	/**
	 * Draws one row per entry of data. getItem and getItemId both return the position itself.
	 */
	public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private MyAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }
        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        
		// 动态加载图片
		private ImageLoadingListener animateFirstListener = new FN.AnimateFirstDisplayListener();
        
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View v ;
            final FN.ViewHolder holder;
            // A row view is inflated only when no recycled one is offered. Its child views are
            // looked up once and kept in the holder tag, so a recycled view skips findViewById.
            if  (convertView==null ) {
 
            	holder = new FN.ViewHolder();
            	v = mInflater.inflate(R.layout.pt_hedrm_lv, null);	                
    			holder.ly = (RelativeLayout) v.findViewById(R.id.layout1);
    			holder.tv1 = (TextView) v.findViewById(R.id.textView1);	                			
    			holder.tv2 = (TextView) v.findViewById(R.id.textView2);	                			
    			holder.tv3 = (TextView) v.findViewById(R.id.textView3);

    			holder.imgbtn = (ImageButton) v.findViewById(R.id.img2);
    			
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (FN.ViewHolder)convertView.getTag();
            }

            // Values are read again from data for this position on every call, because a recycled
            // view still shows the row it held last.
            final String _showChtNam = (String)data.get(position).get("showChtNam");
            final String _EDU_DATETIME = (String)data.get(position).get("EDU_DATETIME");
            final String _TARGET_GROUP = (String)data.get(position).get("TARGET_GROUP");
            final String _fkey = (String)data.get(position).get("FKEY");
                        
			holder.tv1.setText(_showChtNam);	        
			holder.tv2.setText(_EDU_DATETIME);	        
			holder.tv3.setText("接受衛教者：" + _TARGET_GROUP);	        

			
			//-- 下載檔案
			holder.tv1.setOnClickListener(new View.OnClickListener() {		          
			// The listeners are set again on every getView call, so a click on a recycled view
			// uses this row's _showChtNam and _fkey, not those of the row it showed before.
			@Override
		    public void onClick(View v) {
				msg.MessageBox('p', "開啟衛教單張",
						_showChtNam, "確 定", "取 消", null, new Notifier.MessageBoxListener() {

							@Override
							public void clk_Button1() {
								// Only OK starts the download. Cancel and the third button do
								// nothing.
								new GetEdudmTask().execute(_fkey);
							}
							
							@Override
							public void clk_Button2() {
							}
							
							@Override
						    public void clk_Button3() {
							}	        					
				});					
				
			}  
	    
		});
			
			//-- 下載檔案
			holder.imgbtn.setOnClickListener(new View.OnClickListener() {		          
			     // The image button repeats the title's flow: the same confirmation and, on OK,
			     // the same download task for this row's FKEY.
			     @Override
			     public void onClick(View v) {
					msg.MessageBox('p', "開啟衛教單張",
							_showChtNam, "確 定", "取 消", null, new Notifier.MessageBoxListener() {
	
											@Override
											public void clk_Button1() {
												new GetEdudmTask().execute(_fkey);
											}
											
											@Override
											public void clk_Button2() {
											}
											
											@Override
										    public void clk_Button3() {
											}	        					
									});					
	          			
					
	        }  
	    
    });
			
			
			
			 
	         // Rows alternate by position: 0, 2 and 4 are white, 1, 3 and 5 are gray_1. Both
	         // branches set a colour, so a recycled view does not keep the colour of its old
	         // position.
	         if(position%2==0) {
	             v.setBackgroundColor(act.getColor(R.color.white));
	         }
	         else {
	             v.setBackgroundColor(act.getColor(R.color.gray_1));
	         }
        
        return v;
        }
   }	
	
	/**
	 * Looks up the address of one sheet by its FKEY and opens it. The reply is used as a URI
	 * string.
	 */
	class GetEdudmTask extends AsyncTask<String, Integer, String> {
		int nowCount;

		@Override
		protected String doInBackground(String... arg0) {

			try {
				// Writes the same ws_return field as GetOHEDRMTask. The value returned is the one
				// just set here.
				ws_return = WS.ws_get_edudn(FN.zone, "GET_EDUDM_URL", FN.CCHAPIKey, arg0[0]);
			} catch (Exception e) {
				e.printStackTrace();
				ws_return = null;
			}
			return ws_return;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

	        FN.show_ProgressDialog(act, "", "讀取資料中...");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);


		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

	        FN.pb.dismiss();		
			
			// A failed call (null, or the helper's "nok") opens nothing and says so.
			if (result == null || result.equals("nok")) {
				msg.ToastCenter("網路中斷，請再試一次");
				return;
			}
	        final Intent intent = new Intent(Intent.ACTION_VIEW);
			// The reply is used unchanged as the URI. Opening it needs an installed app that
			// handles application/pdf; without one a toast says so.
			intent.setDataAndType(Uri.parse(result), "application/pdf");
			// The viewer is launched with no-history, so it is not kept in the back stack once the
			// user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				msg.ToastCenter("找不到可開啟PDF檔的程式");
			}			
			
		}
	} 
	
}
