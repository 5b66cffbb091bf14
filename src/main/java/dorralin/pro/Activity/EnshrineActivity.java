package dorralin.pro.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import dorralin.pro.APPAplication;
import dorralin.pro.R;
import dorralin.pro.Strings;
import dorralin.pro.Utils.AppInfoUtil;
import dorralin.pro.Utils.ResourceDimenUtil;
import dorralin.pro.Utils.ImageUtils;
import dorralin.pro.Widget.SwipeView.SwipeRefreshLayout;
import dorralin.pro.colors.ColorTable;
import dorralin.pro.data.Item;
import dorralin.pro.data.ItemStore;

public class EnshrineActivity extends BaseActivity implements View.OnClickListener{
	
	private ListView listView;
	private BaseAdapter adapter;
	private ItemStore favoriteDao;
	private ArrayList<Item> favorites=new ArrayList<>();
	private SharedPreferences prefs;
	private int themeIndex;
	private SwipeRefreshLayout refreshLayout;
	private ImageLoader imageLoader;
	private boolean selectionMode;
	private Button selectAllButton;
	private boolean allSelected;
	private HashMap<Integer,Integer> selectedPositions;
	private boolean loadEnabled=true;
	private boolean playEnabled=true;
	
	private void onRefresh(){
		reloadFavorites();
		refreshLayout.setRefreshing(false);
	}
	private void onPlayConfirmed(View v,DialogInterface p1,int p2){
		int positon=(int)v.getTag();
		openPlayer(positon);
	}
	private void disableHintAndPlay(View v,DialogInterface p1,int p2){
		SharedPreferences prefs=getSharedPreferences(Strings.decode(""),0);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putBoolean(Strings.decode(""),false);
		editor.commit();
		int positon=(int)v.getTag();
		openPlayer(positon);
	}
	private void onItemChecked(int positon,Item item,CompoundButton p1,boolean chk){
		if(chk){
			selectedPositions.put(positon,item.getId());
		}else{
			selectedPositions.remove(positon);
		}
		if(selectedPositions.size()==favorites.size()){
			allSelected=true;
			selectAllButton.setText(Strings.decode(""));
		}else{
			allSelected=false;
			selectAllButton.setText(Strings.decode(""));
		}
	}
	private boolean showDeleteDialog(CheckBox checkBox,Item item,View p2){
		AlertDialog deleteDialog=new AlertDialog.Builder(this).create();
		deleteDialog.setMessage(Strings.decode(""));
		deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE,Strings.decode(""),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface p1,int after){

				if(selectedPositions.size()>0||checkBox.isChecked()){
					deleteSelected();
				}else{
					favoriteDao.deleteByKey(item.getLabel());
				}
				int maxId=favoriteDao.getMaxId();
				favorites=favoriteDao.queryRange(0,maxId);
				Collections.reverse(favorites);
				refreshList();
			}
		});
		deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE,Strings.decode(""),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface p1,int after){
			}
		});
		deleteDialog.show();
		deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Integer)ColorTable.palettes[themeIndex][1]);
		deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor((Integer)ColorTable.palettes[themeIndex][2]);
		return false;
	}
	@Override
	public void onClick(View p1){
		switch(p1.getId()){
			case R.id.ctjsActionBarBackBtn:
					boolean homeShowing=AppInfoUtil.activityIsRunning(this,getPackageName()+Strings.decode(""));
					if(!homeShowing){
						startActivity(new Intent(this,HomeActivity.class));
					}
					finish();
				break;
			case R.id.efEditButton:
				if(selectionMode){
					deleteSelected();
				}else{
					enterSelectionMode();
				}
				break;
			case R.id.selectAll:
				selectedPositions=new HashMap<Integer,Integer>();
				if(!allSelected){
					for(int i=0;i < favorites.size();i++){
						selectedPositions.put(i,favorites.get(i).getId());
					}
					selectAllButton.setText(Strings.decode(""));
					allSelected=true;
				}else{
					selectAllButton.setText(Strings.decode(""));
					allSelected=false;
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.efItemParent:
				openItem((int)p1.getTag());
				break;
			case R.id.efImg:
				int tag=(int)p1.getTag();
				SharedPreferences prefs=getSharedPreferences(Strings.decode(""),0);
				boolean dialogEnabled=prefs.getBoolean(Strings.decode(""),true);
				if(dialogEnabled){
					AlertDialog playDialog=new AlertDialog.Builder(this).create();
					playDialog.setMessage(Strings.decode(""));
					playDialog.setButton(AlertDialog.BUTTON_POSITIVE,Strings.decode(""),(p2,p3)->onPlayConfirmed(p1,p2,p3));
					playDialog.setButton(AlertDialog.BUTTON_NEGATIVE,Strings.decode(""),(p2,p3)->disableHintAndPlay(p1,p2,p3));
					playDialog.show();
					playDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Integer)ColorTable.palettes[themeIndex][1]);
					playDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor((Integer)ColorTable.palettes[themeIndex][2]);
				}else{
					openPlayer(tag);
				}
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enshrine);
		SharedPreferences prefs=getSharedPreferences(Strings.decode(""), 0);
		boolean canSearch=prefs.getBoolean(Strings.decode(""), true);
		if(!APPAplication.loadFailed && !canSearch && !prefs.getBoolean(Strings.decode(""), true)){
			loadEnabled=false;
			Toast.makeText(this,Strings.decode(""),Toast.LENGTH_SHORT).show();
		}
		initViews();
		reloadFavorites();
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			boolean homeShowing=AppInfoUtil.activityIsRunning(this,getPackageName()+Strings.decode(""));
			if(!homeShowing){
				startActivity(new Intent(this,HomeActivity.class));
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		reloadFavorites();
	}
	
	public void openItem(int position){
		if(!playEnabled){
			Toast.makeText(this,Strings.decode(""),Toast.LENGTH_SHORT).show();
			return;
		}
		Item item=favorites.get(position);
		Intent intent;
		String itemUrl=item.getName();
		boolean isSearch=itemUrl.isEmpty();
		if(!isSearch){
			intent=new Intent(EnshrineActivity.this,PresentationActivity.class);
			intent.putExtra(Strings.decode(""),item.getName());
			intent.putExtra(Strings.decode(""),item.getLabel());
			intent.putExtra(Strings.decode(""),item.getCode());
			intent.putExtra(Strings.decode(""),item.getExtra());
		}else{
			intent=new Intent(EnshrineActivity.this,SearchActivity.class);
			intent.putExtra(Strings.decode(""),item.getLabel());
			intent.putExtra(Strings.decode(""),true);
		}
		startActivity(intent);
	}

	public void openPlayer(int position){
		Intent intent=new Intent(this,PlayerActivity.class);
		intent.putExtra(Strings.decode(""),true);
		Item item=favorites.get(position);
		String source=item.getNote();
		if(TextUtils.isEmpty(source)){
			Toast.makeText(this,Strings.decode(""),Toast.LENGTH_SHORT).show();
			return;
		}
		String sourceType=Strings.decode("");
		if(source.contains(Strings.decode(""))||source.contains(Strings.decode(""))){
			sourceType=Strings.decode("");
		}
		intent.putExtra(Strings.decode(""),sourceType);
		intent.putExtra(Strings.decode(""),favorites.get(position).getLabel());
		intent.putExtra(Strings.decode(""),source);
		intent.putExtra(Strings.decode(""),favorites.get(position).getType());
		intent.putExtra(Strings.decode(""),favorites.get(position).getValue());
		intent.putExtra(Strings.decode(""),item.getUrl());
		intent.putExtra(Strings.decode(""),true);
		startActivity(intent);
	}
	
	public void reloadFavorites(){
		if(!loadEnabled){
			return;
		}
		int max=favoriteDao.getMaxId();
		favorites=favoriteDao.queryRange(0,max);
		Collections.reverse(favorites);
		refreshList();
	}

	public void deleteSelected(){
		Collection<Integer> values=selectedPositions.values();
		Integer[] ids=values.toArray(new Integer[values.size()]);
		favoriteDao.deleteByIds(ids);
		selectedPositions=new HashMap<Integer,Integer>();
		((ImageView)findViewById(R.id.efEditButton)).setImageResource(R.drawable.ic_edit);
		selectionMode=false;
		selectAllButton.setVisibility(8);
		allSelected=false;
		this.reloadFavorites();
	}

	public void enterSelectionMode(){
		selectionMode=true;
		Button selectAllButton=(Button)findViewById(R.id.selectAll);
		selectAllButton.setVisibility(0);
		Animation anim=AnimationUtils.loadAnimation(this,android.R.anim.fade_in);
		selectAllButton.setAnimation(anim);
		ImageView editBtn=(ImageView)findViewById(R.id.efEditButton);
		editBtn.setImageResource(R.drawable.ic_clear);
		reloadFavorites();
	}

	public void bindCheckListener(final CheckBox checkBox,final int position,final Item item){
		checkBox.setOnCheckedChangeListener((most,chk)->onItemChecked(position,item,most,chk));
	}
	public void refreshList(){
		if(favorites.size()<=0){
			findViewById(R.id.efEmptyHint).setVisibility(0);
			refreshLayout.setVisibility(8);
		}else{
			findViewById(R.id.efEmptyHint).setVisibility(8);
			refreshLayout.setVisibility(0);
		}
		if(adapter==null){
			this.adapter=new BaseAdapter(){
				@Override
				public int getCount(){
					return favorites.size();
				}
				@Override
				public Object getItem(int p1){
					return p1;
				}
				@Override
				public long getItemId(int p1){
					return (long)p1;
				}
				@Override
				public View getView(int position,View p2,ViewGroup p3){
					View view=p2;
					if(view==null){
						view=getLayoutInflater().inflate(R.layout.item_efpack,null);
					}
					final Item item=favorites.get(position);
					TextView tvTitle=view.findViewById(R.id.efTitle);
					TextView tvLive=view.findViewById(R.id.efLive);
					TextView tvPreview=view.findViewById(R.id.efPreview);
					ImageView ivCover=view.findViewById(R.id.efImg);
					LinearLayout lyParent=view.findViewById(R.id.efItemParent);
					CheckBox checkBox=view.findViewById(R.id.efCheckbox);
					ImageView ivIcon=view.findViewById(R.id.efIvIcon);
					TextView label1=view.findViewById(R.id.efLabel1);
					TextView label2=view.findViewById(R.id.efLabel2);
					label1.setTextColor((Integer)ColorTable.palettes[themeIndex][1]);
					label2.setTextColor((Integer)ColorTable.palettes[themeIndex][1]);
					checkBox.setButtonTintList(ColorStateList.valueOf((Integer)ColorTable.palettes[themeIndex][1]));
					tvTitle.setText(item.getLabel());
					String line1=item.getType();
					if(line1==null||line1.equals("")){
						line1=Strings.decode("");
					}
					tvLive.setText(line1);
					line1=item.getValue();
					if(line1==null||line1.equals("")){
						line1=Strings.decode("");
					}
					tvPreview.setText(line1);
					lyParent.setTag(position);
					ivIcon.setVisibility(View.VISIBLE);
					ivCover.setTag(position);
					ivCover.setOnClickListener(EnshrineActivity.this);
					imageLoader.displayImage(item.getCode(),ivCover,ImageUtils.displayOptions(ImageUtils.ImageAlignment.VERTICAL, 0));
					imageLoader.displayImage(item.getCode(),ivCover,ImageUtils.displayOptions(ImageUtils.ImageAlignment.VERTICAL, 0));
					if(selectionMode){
						checkBox.setVisibility(View.VISIBLE);
					}else{
						checkBox.setVisibility(View.GONE);
					}
					bindCheckListener(checkBox,position,item);
					if(selectedPositions.containsKey(position)){
						checkBox.setChecked(true);
					}else{
						checkBox.setChecked(false);
					}
					bindLongClickListener(lyParent,checkBox,item);
					return view;
				}
			};	
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	public void bindLongClickListener(final LinearLayout linearLayout,final CheckBox checkBox,final Item item){
		linearLayout.setOnLongClickListener((p1)->showDeleteDialog(checkBox,item,p1));
	}

	public void initViews(){
		LinearLayout actionBar;
		Intent it=getIntent();
		if(it.hasExtra(Strings.decode(""))){
			playEnabled=getIntent().getBooleanExtra(Strings.decode(""),true);
		}
		prefs=getSharedPreferences(Strings.decode(""), 0);
		themeIndex=prefs.getInt(Strings.decode(""), 0);
		selectAllButton=(Button)findViewById(R.id.selectAll);
		Drawable background=selectAllButton.getBackground();
		background.setTintList(ColorStateList.valueOf((Integer)ColorTable.palettes[themeIndex][1]));
		selectAllButton.setBackground(background);
		actionBar=(LinearLayout)findViewById(R.id.efActionBar);
		actionBar.setPadding(0, (int)ResourceDimenUtil.getStatusBarHeight(this), 0, 0);
		TextView actionBarTitle=(TextView)actionBar.findViewById(R.id.efActionBarTitle);
		actionBarTitle.setText(Strings.decode(""));
		favoriteDao=new ItemStore(this);
		ImageLoaderConfiguration imageLoaderConfig=ImageUtils.createConfiguration(this);
		imageLoader=ImageLoader.getInstance();
		imageLoader.init(imageLoaderConfig);
		selectedPositions=new HashMap<>();
		listView=(ListView)findViewById(R.id.efListView);
		refreshLayout=(SwipeRefreshLayout)findViewById(R.id.efRefresh);
		refreshLayout.setMode(SwipeRefreshLayout.RefreshMode.PULL_FROM_START);
		refreshLayout.setColorSchemeColors((Integer)ColorTable.palettes[themeIndex][2],(Integer)ColorTable.palettes[themeIndex][1],(Integer)ColorTable.palettes[themeIndex][2],(Integer)ColorTable.palettes[themeIndex][1]);
		refreshLayout.setOnRefreshListener(()->onRefresh());
	}
}
