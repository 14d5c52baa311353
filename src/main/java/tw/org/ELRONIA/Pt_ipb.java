/*
 * Shows the admissions of the patient whose ID is held in FN._adm_idno and offers actions for each
 * admission. findViews starts GetPtIpbTask when a network is present; getData turns its JSON reply
 * into the shared data list, and MyAdapter turns that list into rows with four buttons. A row can
 * open Pt_hedrm for its account, open the inpatient questionnaire in Pt_qnr, fetch a discharge
 * document through GetPtIEMRTask and show it as a PDF, or, while the patient is still admitted,
 * open Pt_csn. Both tasks write the shared ws_return field and wrap their call in a progress
 * dialog.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mytools.basic.FN;
import mytools.basic.FN_MsgDialog;
import mytools.basic.Notifier;
import mytools.basic.WS_IPB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pt_ipb extends AppCompatActivity {

    Context act = this;
    Notifier msg = new Notifier(act);	
	private String ws_return;	
	
    /**
     * Admission rows keyed ACC_NO, IDNO, CHART_NO, NAM_C, EMP_NAM, ADM_TIME, DIS_TIME and
     * ADM_DAYS. It is set only by GetPtIpbTask's parsing branch, before the adapter is created.
     */
    private List<Map<String, Object>> data;
    private ListView lv;
    
    
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_pt_ipb);

	    FN.os_policy();

	    // The toolbar is ready before findViews may show the error dialog or start the request.
	    initToolbar();
	    findViews();

	  }
	  
	    private void initToolbar(){
	        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
	        setSupportActionBar(toolbar);
	        toolbar.setTitle(FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_pt_ipb));
	        toolbar.setSubtitle("");
	        setSupportActionBar(toolbar);
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        getSupportActionBar().setElevation(0);

	    }      
	  

	    private void findViews() {
	    	lv = (ListView) findViewById(R.id.listView1);

	        // Without a network no request is sent and only the error dialog shows.
	        if (FN.isNetworkConnected(act)) {
	        	// The patient ID comes from the shared FN._adm_idno, not from the intent.
	        	new GetPtIpbTask().execute(FN._adm_idno);
	        } else {
	        	FN_MsgDialog.API_ERROR_Dialog(act);
	        } 

	    }

	    /**
	     * Only ACC_NO is trimmed here; the adapter trims the rest when it reads them. For a JSON
	     * null, org.json's get returns JSONObject.NULL, whose toString is the text null, so a
	     * missing discharge time arrives as the string null. A JSONException, including one from a
	     * row without one of the eight keys, stops the loop, and the rows already built are
	     * returned.
	     */
	    private List<Map<String, Object>> getData(String result_string) {
	        List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();

	        try {
	            JSONArray jsonArray = new JSONArray(result_string);

	            for (int i = 0; i < jsonArray.length(); i++) {
	                JSONObject jsonObject = jsonArray.getJSONObject(i);
	                HashMap<String, Object> hmap = new HashMap<String, Object>();

	                hmap.put("ACC_NO", jsonObject.get("ACC_NO").toString().trim());
	                hmap.put("IDNO", jsonObject.get("IDNO").toString());
	                hmap.put("CHART_NO", jsonObject.get("CHART_NO").toString());
	                hmap.put("NAM_C", jsonObject.get("NAM_C").toString());
	                hmap.put("EMP_NAM", jsonObject.get("EMP_NAM").toString());
	                hmap.put("ADM_TIME", jsonObject.get("ADM_TIME").toString());
	                hmap.put("DIS_TIME", jsonObject.get("DIS_TIME").toString());	
	                hmap.put("ADM_DAYS", jsonObject.get("ADM_DAYS").toString());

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

	        // android.R.id.home is the up arrow and acts as back. R.id.home from sys_main opens
	        // Sys_main with a fade. Every item counts as handled.
	        switch (id){
	            case android.R.id.home:
	                onBackPressed();
	                break;

	            case R.id.home:
	                Intent actMain = new Intent();
	                actMain.setClass(Pt_ipb.this, Sys_main.class);
	                startActivity(actMain);
	                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	                break;
	        }

	        return true;
	    }	  
	  
	  
    /**
     * Builds one row per admission. getItem and getItemId both return the position.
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

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View v ;
            final FN.ViewHolder holder;
            // A row is inflated only when no recycled view is offered. Its text views and four
            // buttons are looked up once and stored in the holder tag.
            if  (convertView==null ) {
 
            	holder = new FN.ViewHolder();
            	v = mInflater.inflate(R.layout.content_pt_ipt_lv2, null);	                
    			holder.ly = (RelativeLayout) v.findViewById(R.id.layout1);
    			holder.tv1 = (TextView) v.findViewById(R.id.textView1);	                			
    			holder.tv2 = (TextView) v.findViewById(R.id.textView2);	                			
    			holder.tv3 = (TextView) v.findViewById(R.id.textView3);	                			
    			holder.btn1 = (Button) v.findViewById(R.id.btn1);
    			holder.btn2 = (Button) v.findViewById(R.id.btn2);
    			holder.btn3 = (Button) v.findViewById(R.id.btn3);
    			holder.btn4 = (Button) v.findViewById(R.id.btn4);
    			
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (FN.ViewHolder)convertView.getTag();
            }
             
            // Every field is read again and trimmed for this position, since a recycled view still
            // holds the previous row's values.
            final String _acc_no = data.get(position).get("ACC_NO").toString().trim();
            final String _chart = data.get(position).get("CHART_NO").toString().trim();
            final String _idno = data.get(position).get("IDNO").toString().trim();
            final String _nam_c = data.get(position).get("NAM_C").toString().trim();
            final String _emp_nam = data.get(position).get("EMP_NAM").toString().trim();
            final String _adm_time = data.get(position).get("ADM_TIME").toString().trim();
            final String _dis_time = data.get(position).get("DIS_TIME").toString().trim();
            final String _adm_days = data.get(position).get("ADM_DAYS").toString().trim();            
            
            final String _substr;
            
            // The text null, which is what a JSON null discharge time becomes, marks a patient
            // still admitted. Any other value keeps its first ten characters, so a value shaped
            // like YYYY-MM-DD hh:mm:ss shows as YYYY-MM-DD.
            if(_dis_time.equals("null")) 
            {
            	_substr = "住院中";
            } 
            else 
            {
            	_substr = _dis_time.substring(0,10);	            	
            }	    	
            
            // A still-admitted row hides btn3 with INVISIBLE, so it keeps its space, and shows
            // btn4. A discharged row shows btn3 and removes btn4 with GONE, so a listener that
            // btn4 still carries from a recycled view cannot be tapped.
            if(_substr.equals("住院中")) {
            	holder.btn3.setVisibility(View.INVISIBLE);
            	holder.btn4.setVisibility(View.VISIBLE);
            	
			    // Opens Pt_csn with this row's chart number and admission time.
			    holder.btn4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();	
						intent.setClass(act, Pt_csn.class);  
						intent.putExtra("chart_no", _chart);  
						intent.putExtra("adm_time", _adm_time);		
						startActivity(intent);								
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);						
					}								
				});  

            } 
            else {
            	holder.btn3.setVisibility(View.VISIBLE);
            	holder.btn4.setVisibility(View.GONE);
            	
            }	    	
            

            
			holder.tv1.setText(_nam_c);	        
			holder.tv2.setText(_emp_nam + " 醫師");	
			holder.tv3.setText("出院日期：" + _substr);	        

			
			//-- 衛教單張
			holder.btn1.setOnClickListener(new View.OnClickListener() {
				// Opens Pt_hedrm with this admission's account number, which that screen reads as
				// its acc_no extra.
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();	
					intent.setClass(act, Pt_hedrm.class);  
					intent.putExtra("acc_no", _acc_no);		
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}								
			});
				
			//-- 開啟住院經驗調查問卷
			holder.btn2.setOnClickListener(new View.OnClickListener() {
				// Asks first. On OK it opens Pt_qnr with opd_kind set to ipd and this account
				// number; cancel does nothing.
				@Override
				public void onClick(View v) {
					msg.MessageBox('p', "開啟住院經驗調查問卷",
		        			getString(R.string.pt_qnr_opd_text1), "確 定", "取 消", null, new Notifier.MessageBoxListener() {

							@Override
							public void clk_Button1() {
								Intent intent = new Intent();	
								intent.setClass(act, Pt_qnr.class);  
								intent.putExtra("opd_kind", "ipd");
								intent.putExtra("acc_no", _acc_no);									
								startActivity(intent);
								overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);						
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
			holder.btn3.setOnClickListener(new View.OnClickListener() {		          
				// Asks first. On OK GetPtIEMRTask fetches the document for this account, with I001
				// as its second argument.
				@Override
			    public void onClick(View v) {
					msg.MessageBox('p', "開啟出住院患者出院囑咐單", "",
							"確 定", "取 消", null, new Notifier.MessageBoxListener() {

											@Override
											public void clk_Button1() {
												new GetPtIEMRTask().execute(_acc_no, "I001");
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
				
			 
	         // Rows alternate by position: even positions are white and odd ones gray_1. Both
	         // branches set a colour, so recycled views are recoloured.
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
	 * Fetches the admissions for the ID passed as its single argument. The post step runs on the
	 * UI thread and chooses between the error dialog, the no-data box and the list.
	 */
	class GetPtIpbTask extends AsyncTask<String, Integer, String> {
		int nowCount;

		@Override
		protected String doInBackground(String... arg0) {

			try {
				// If the call throws, null is returned, never an earlier value of the shared
				// ws_return field.
				ws_return = WS_IPB.ws_get_ipb(FN.zone, "GET_PT_IPB", FN.CCHAPIKey, arg0[0]);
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

	        // Dismissed before any branch, so the dialog closes on every outcome.
	        FN.pb.dismiss();		
			
		    // A failed call (null, or the helper's "nok") shows the connection error dialog. Only
		    // the literal text "null" counts as no data. Any other reply is parsed as a JSON array.
		    if(result == null || result.equals("nok")) {
		        FN_MsgDialog.API_ERROR_Dialog(act);
		    } else if(result.equals("null")) {
		        msg.MessageBox('m', FN.Get_Zone_shortNam(FN.zone) + getString(R.string.title_activity_pt_ipb),
		        		"目前查無資料", "確 定", null, null, new Notifier.MessageBoxListener() {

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
				// data is replaced before the adapter is built, because getCount and getView read
				// it directly.
				data = getData(result);
				MyAdapter adapter = new MyAdapter(act);
		        adapter.notifyDataSetChanged();
		        lv.setAdapter(adapter);
		        FN.setListViewHeightBasedOnChildren(lv);
			}
			
			
		}
	}

	
	/**
	 * Takes two arguments, the account number and then the document code. It returns the
	 * document's URI text, or null if the call throws.
	 */
	class GetPtIEMRTask extends AsyncTask<String, Integer, String> {
		int nowCount;

		@Override
		protected String doInBackground(String... arg0) {

			try {
				// Shares ws_return with GetPtIpbTask. The value returned is the one just written
				// here.
				ws_return = WS_IPB.ws_get_iemr(FN.zone, "GET_PT_IEMR", FN.CCHAPIKey, arg0[0], arg0[1]);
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

	        // Dismissed first, so it closes whether the document opens or not.
	        FN.pb.dismiss();		
			
			// A failed call (null, or the helper's "nok") opens nothing and says so.
			if (result == null || result.equals("nok")) {
				msg.ToastCenter("網路中斷，請再試一次");
				return;
			}
	        final Intent intent = new Intent(Intent.ACTION_VIEW);
			// The reply is used unchanged as the URI. With no app that handles application/pdf
			// installed, a toast says so.
			intent.setDataAndType(Uri.parse(result), "application/pdf");
			// The viewer is launched with no-history, so it does not stay in the back stack after
			// the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				msg.ToastCenter("找不到可開啟PDF檔的程式");
			}			
			
		}
	} 	  
	  
	  
}
