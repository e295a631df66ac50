/*
 * Adds a new table or edits an existing one, depending on the "flag" extra. Intent extras supply
 * the mode, a default type ID for new tables and, for edits, the MainItem whose fields prefill the
 * form. The type spinner is filled from MainActivity.tabelTypeList, and spinner positions map back
 * into that list by index, both to preselect a type and to read the chosen type ID on submit. The
 * submit button passes the form to addOrUpdate, which calls the service in the background and
 * reports success or an error.
 */
package com.dratatec.cantinbooking.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dratatec.async.AutoCancelServiceFramework;
import com.dratatec.cantinbooking.R;
import com.dratatec.cantinbooking.analysis.bean.MainItem;
import com.dratatec.cantinbooking.analysis.bean.TabelTypeItem;
import com.dratatec.net.exception.NetReqException;
import com.dratatec.utils.ShowMessage;

import java.util.ArrayList;

public class AddTabelActivity extends CBActivity{

	private MainItem mItem = null;
	public static final int FLAG_ADD = 1;
	public static final int FLAG_EDIT = 2;
	/**
	 * FLAG_ADD also applies when the intent has no extras or no "flag" entry.
	 */
	private int flag = FLAG_ADD;
	private int tabelTypeId = 0;
	private EditText et_name = null;
	private EditText et_personNum = null;
	private EditText et_location = null;
	private EditText et_remark = null;
	private Spinner sp_type = null;
	private Button btn_add = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_tabel);
		getIntentData();
		initView();
	}
	
	private void getIntentData(){
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			flag = bundle.getInt("flag",FLAG_ADD);
			// A missing TypeID reads as 0, which indexOfType maps to the first spinner entry
			// unless some type has ID 0.
			tabelTypeId = bundle.getInt("TypeID");
			mItem = bundle.getParcelable("edit_object");
		}
		
	}
	
	public void initView(){
		btn_add = (Button)findViewById(R.id.btn_add_tabel);
		
		et_name = (EditText)findViewById(R.id.et_add_tabel_name);
		et_personNum = (EditText)findViewById(R.id.et_add_tabel_person_num);
		et_location = (EditText)findViewById(R.id.et_add_tabel_location);
		et_remark = (EditText)findViewById(R.id.et_add_tabel_remark);
		
		sp_type = (Spinner)findViewById(R.id.sp_add_tabel_type);
		// Names are added in list order, so spinner position i shows tabelTypeList entry i.
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getTypeList());
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_type.setAdapter(spinnerAdapter);
		
		OHeaderView header = new OHeaderView(getActivity());
		header.ibtn_right.setVisibility(View.GONE);
		
		if(flag == FLAG_ADD){
			header.tv_title.setText(R.string.add_tabel);
			sp_type.setSelection(indexOfType(tabelTypeId));
		}else{
			header.tv_title.setText(R.string.edit_tabel);
			if(mItem != null){
				et_name.setText(mItem.Name);
				et_personNum.setText(mItem.NumberOfPeople);
				et_location.setText(mItem.Location);
				et_remark.setText(mItem.Remarks);
				sp_type.setSelection(indexOfType(mItem.ObjectTypeID));
			}
			
		}
		
		btn_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = et_name.getText().toString();
				String num = et_personNum.getText().toString();
				String location = et_location.getText().toString();
				String remark = et_remark.getText().toString();
				// The selected position maps straight back into tabelTypeList, which only works
				// while that list keeps the order it had when getTypeList ran.
				String typeId = MainActivity.tabelTypeList.get(sp_type.getSelectedItemPosition()).ObjectTypeID +"";
				if(flag == FLAG_ADD){
					// A new table is sent with a null table ID; editing sends the edited item's
					// ObjectID instead.
					addOrUpdate(null, name, typeId, num, location, remark);
				}else{
					addOrUpdate(mItem.ObjectID+"", name, typeId, num, location, remark);
				}
				
			}
		});
		
	}
	
	private ArrayList<String> getTypeList(){
		ArrayList<String> typeList = new ArrayList<String>();
		for(TabelTypeItem item:MainActivity.tabelTypeList){
			typeList.add(item.ObjectTypeName);
		}
		return typeList;
	}
	
	
	/**
	 * Linear search for the first entry whose ObjectTypeID matches: with IDs 3, 5 and 8, ID 5
	 * gives index 1, and an unknown ID 9 falls back to index 0.
	 */
	private int indexOfType(int typeId){
		int index = 0;
		for(int i=0;i<MainActivity.tabelTypeList.size();i++){
			if(MainActivity.tabelTypeList.get(i).ObjectTypeID == typeId){
				index = i;
				break;
			}
		}
		return index;
	}

	
	private void addOrUpdate(final String tabelId,final String name,final String typeID,
			final String personNum,final String location,final String remark) {
		autoCancel(new AutoCancelServiceFramework<String, Void, MainItem>(
				getActivity(), true) {
			@Override
			protected MainItem doInBackground(String... params) {
				createIPlatCokeService();
				try {
					mIPlatCokeService.addOrUpdateTabel(params[0], params[1], params[2],
							params[3], params[4], params[5]);
				} catch (NetReqException e) {
					errorMessage = e.getErrorMessage();
					e.printStackTrace();
				}
				// The service's return value is not used; only errorMessage decides which message
				// onPostExecute shows.
				return super.doInBackground(params);
			}

			@Override
			protected void onPostExecute(MainItem result) {
				if(errorMessage != null){
					ShowMessage.showMessage(AddTabelActivity.this.getActivity(), errorMessage, false);
				}else{
					// The success text follows the mode: edit_success in edit mode and add_success
					// otherwise.
					if(flag == FLAG_EDIT){
						ShowMessage.showMessage(AddTabelActivity.this.getActivity(),
								R.string.edit_success, true);
					}else{
						ShowMessage.showMessage(AddTabelActivity.this.getActivity(),
								R.string.add_success, true);
					}
				}
				super.onPostExecute(result);
			}
		}.executeOnExecutor(getSerialExecutor(), tabelId, name, typeID,personNum,location,remark));
	}
}
