/*
 * Lets the user view and edit a JSON document kept in shared preferences, or one member of it when
 * the launching intent carries a key extra. initViews loads the stored text, falling back to a
 * bundled asset, and picks either the whole text or the member under extraKey. It then shows that
 * text pretty-printed through showFormatted. saveJson strips matches of a decoded pattern and
 * requires the rest to parse as a JSON object or array. It then writes either that text or the
 * stored document with the member replaced. Reset only re-displays jsCurrent and writes nothing.
 */
package dorralin.pro.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.Utils.AssetUtil;
import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.colors.ColorTable;

public class CustomJsonActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The whole stored document as read in initViews; saveJson compares input against it and, in
	 * key mode, rebuilds the saved document from it.
	 */
	private String savedJson;
	private int themeIndex;
	private SharedPreferences themePrefs;
	private SharedPreferences dataPrefs;
	private SharedPreferences.Editor prefEditor;
	private EditText jsonInput;
	/**
	 * Text first shown in the editor, either the whole document or the member's value; the reset
	 * dialog restores it.
	 */
	private String jsCurrent;
	private Button saveButton;
	/**
	 * Non-null only when the intent carries the decoded extra; it switches both loading and saving
	 * to a single member of the stored document.
	 */
	private String extraKey;
	private void saveJson(View v) {
		String userData=jsonInput.getText().toString();
		// Every match of the decoded pattern is removed before parsing, so the parse and the
		// equality check below both see the stripped text.
		Pattern pattern=Pattern.compile(Strings.decode(""));
		Matcher matcher=pattern.matcher(userData);
		userData=matcher.replaceAll("");
		JSONObject singleJSON=null;
		JSONArray multiJSON=null;
		// Both parses are tried on their own; at most one can succeed, since an object must start
		// with a brace and an array with a bracket, and a failure only prints a stack trace.
		try{
			singleJSON=new JSONObject(userData);
		}catch(JSONException e){
			e.printStackTrace();
		}
		try{
			multiJSON=new JSONArray(userData);
		}catch(JSONException e){
			e.printStackTrace();
		}
		if(singleJSON==null && multiJSON==null){
			showToast(Strings.decode(""));
			return;
		}
		// Rejects input equal to the whole stored document; in key mode that is the full document,
		// not the member shown.
		if(userData.equals("") || userData.equals(savedJson)){
			showToast(Strings.decode(""));
			return;
		}
		// Key mode: the stored document is parsed again and the new value is put under extraKey,
		// replacing the old member, before the whole document is written back.
		if(extraKey!=null){

			try{
				JSONObject jsData=new JSONObject(savedJson);
				if(multiJSON!=null){
					jsData.putOpt(extraKey,multiJSON);
				}
				if(singleJSON!=null){
					jsData.putOpt(extraKey,singleJSON);
				}
				prefEditor.putString(Strings.decode(""),jsData.toString());
				prefEditor.apply();
				showToast(Strings.decode(""));
			}catch(JSONException e){
				e.printStackTrace();
			}
			// Returning here keeps the member text from also being written as the whole document.
			return;
		}
		prefEditor.putString(Strings.decode(""),userData);
		prefEditor.apply();
		showToast(Strings.decode(""));
	}
	private JSONObject rootObject;
	/**
	 * Only refills the editor; preferences stay unchanged until the user saves.
	 */
	private void onResetConfirmed(DialogInterface dialog,int which) {
		showFormatted(jsCurrent);
		showToast(Strings.decode(""));
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.restb:
				showResetDialog();
				break;
			case R.id.ctjsActionBarBackBtn:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_json);
		initViews();
	}

	/**
	 * A full match of the decoded pattern selects the array path; anything else goes through an
	 * ordered LinkedHashMap so keys keep their order, while PrettyFormat indents and
	 * WriteMapNullValue keeps null-valued keys.
	 */
	public void showFormatted(String json){
		Pattern pattern=Pattern.compile(Strings.decode(""));
		Matcher matcher=pattern.matcher(json);
		String arrResult="",mapResult="";
		if(matcher.matches()){
			com.alibaba.fastjson.JSONArray obj=JSON.parseArray(json);
			arrResult=JSON.toJSONString(obj,
									   SerializerFeature.PrettyFormat,
									   SerializerFeature.WriteMapNullValue,
									   SerializerFeature.WriteDateUseDateFormat
															   );
			
			jsonInput.setText(arrResult);
		}else{
			LinkedHashMap<String,Object> obj=JSON.parseObject(json,new TypeReference<LinkedHashMap<String,Object>>(){});
			mapResult=JSON.toJSONString(obj,
									   SerializerFeature.PrettyFormat,
									   SerializerFeature.WriteMapNullValue,
									   SerializerFeature.WriteDateUseDateFormat
															  );
			jsonInput.setText(mapResult);
		}
	}
	public void initViews(){
		Intent it=getIntent();
		if(it.hasExtra(Strings.decode(""))){
			extraKey=it.getStringExtra(Strings.decode(""));
		}
		LinearLayout actionBar=findViewById(R.id.ctjsActionBar);
		// Pads the action bar by the status bar height so its content sits below the status bar.
		actionBar.setPadding(0, (int)ResourceDimenUtil.getStatusBarHeight(this), 0, 0);
		TextView actionBarTitle=findViewById(R.id.ctjsActionBarTitle);
		actionBarTitle.setText(Strings.decode(""));
		themePrefs=getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
		themeIndex=themePrefs.getInt(Strings.decode(""), 0);
		dataPrefs=getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
		prefEditor=dataPrefs.edit();
		// The bundled asset text serves as the document when nothing has been stored yet.
		String savedJson=dataPrefs.getString(Strings.decode(""),AssetUtil.readAsset(this,Strings.decode("")));
		this.savedJson = savedJson;
		jsonInput=findViewById(R.id.inputArea);
		if(extraKey==null){
			String rootValue=savedJson;
			this.jsCurrent=rootValue;
			showFormatted(rootValue);
		}else{
			try{
				this.rootObject=new JSONObject(savedJson);
				if(this.rootObject.has(extraKey)){
					// getString returns the member as text, so a nested object or array arrives as
					// its JSON string for showFormatted.
					String rootValue=rootObject.getString(extraKey);
					this.jsCurrent=rootValue;
					showFormatted(rootValue);
				}else{
					showToast(Strings.decode(""));
					finish();
				}
			}catch(JSONException e){
				showToast(e.getMessage());
				finish();
			}
		}
		saveButton=findViewById(R.id.save);
		// Palette column 1 of the current theme is used as the accent color.
		saveButton.setBackgroundTintList(ColorStateList.valueOf((Integer)ColorTable.palettes[themeIndex][1]));
		saveButton.setOnClickListener(v->saveJson(v));
	}
	public void showResetDialog(){
		AlertDialog rbDialog=new AlertDialog.Builder(this).create();
		rbDialog.setMessage(Strings.decode(""));
		rbDialog.setButton(AlertDialog.BUTTON_POSITIVE,Strings.decode(""),(dialog,which)->onResetConfirmed(dialog,which));
		rbDialog.setButton(AlertDialog.BUTTON_NEGATIVE,Strings.decode(""),(dialog,which)->{});
		rbDialog.show();
		// The dialog's buttons exist only after show(), so their colors are set afterwards.
		rbDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Integer)ColorTable.palettes[themeIndex][1]);
		rbDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor((Integer)ColorTable.palettes[themeIndex][2]);
	}

	public void showToast(String msg){
		Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
	}
}
