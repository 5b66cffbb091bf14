/*
 * Lists favorite items from ItemStore with pull-to-refresh, multi-select deletion, and launching a
 * detail, search or player screen. reloadFavorites fetches every row up to the store's highest id,
 * reverses the list, and refreshList creates the adapter once, then only notifies it.
 * selectedPositions maps list positions to item ids; checkboxes and the select-all button fill it,
 * and deleteSelected consumes it. The edit button toggles selection mode, and a long press on a
 * row offers deletion. loadEnabled and playEnabled, set during creation, gate loading and opening.
 * Leaving starts HomeActivity when it is not already running.
 */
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
	/**
	 * Keys are positions in the reversed list and values are item ids handed to deleteByIds;
	 * positions change after a reload, so deleteSelected starts a fresh map.
	 */
	private HashMap<Integer,Integer> selectedPositions;
	/**
	 * Set false in onCreate, which makes reloadFavorites return at once, so the list is never
	 * filled.
	 */
	private boolean loadEnabled=true;
	/**
	 * Taken from an intent extra; when false, tapping a row shows a toast instead of opening the
	 * item.
	 */
	private boolean playEnabled=true;
	
	/**
	 * The reload runs synchronously, so the spinner stops only after the list is refreshed.
	 */
	private void onRefresh(){
		reloadFavorites();
		refreshLayout.setRefreshing(false);
	}
	private void onPlayConfirmed(View v,DialogInterface dialog,int which){
		int position=(int)v.getTag();
		openPlayer(position);
	}
	/**
	 * The negative button stores false under the decoded key so the play hint is skipped next
	 * time, then still starts the player; commit writes synchronously before the player starts.
	 */
	private void disableHintAndPlay(View v,DialogInterface dialog,int which){
		SharedPreferences prefs=getSharedPreferences(Strings.decode(""),MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putBoolean(Strings.decode(""),false);
		editor.commit();
		int position=(int)v.getTag();
		openPlayer(position);
	}
	private void onItemChecked(int position,Item item,CompoundButton button,boolean checked){
		if(checked){
			selectedPositions.put(position,item.getId());
		}else{
			selectedPositions.remove(position);
		}
		// With 3 favorites, checking the third makes the map size 3 equal to the list size, so
		// allSelected becomes true and the button label switches.
		if(selectedPositions.size()==favorites.size()){
			allSelected=true;
			selectAllButton.setText(Strings.decode(""));
		}else{
			allSelected=false;
			selectAllButton.setText(Strings.decode(""));
		}
	}
	private boolean showDeleteDialog(CheckBox checkBox,Item item,View view){
		AlertDialog deleteDialog=new AlertDialog.Builder(this).create();
		deleteDialog.setMessage(Strings.decode(""));
		deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE,Strings.decode(""),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){

				// With any selection, or this row's box checked, the selected ids are deleted;
				// otherwise rows matching this item's label are removed through deleteByKey.
				if(selectedPositions.size()>0||checkBox.isChecked()){
					deleteSelected();
				}else{
					favoriteDao.deleteByKey(item.getLabel());
				}
				// The list is rebuilt here directly rather than through reloadFavorites, so this
				// runs even when loadEnabled is false.
				int maxId=favoriteDao.getMaxId();
				favorites=favoriteDao.queryRange(0,maxId);
				Collections.reverse(favorites);
				refreshList();
			}
		});
		deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE,Strings.decode(""),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
			}
		});
		deleteDialog.show();
		deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Integer)ColorTable.palettes[themeIndex][1]);
		deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor((Integer)ColorTable.palettes[themeIndex][2]);
		// Returning false reports the long press as not consumed.
		return false;
	}
	@Override
	public void onClick(View view){
		switch(view.getId()){
			case R.id.ctjsActionBarBackBtn:
					// Checks whether the activity named by the package name plus a decoded suffix
					// is running, and starts HomeActivity first when it is not.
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
				// The map is always replaced: when not all are selected every position is added,
				// otherwise it stays empty, which clears every selection; the notify then re-binds
				// each checkbox from the map.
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
				openItem((int)view.getTag());
				break;
			case R.id.efImg:
				// The position comes from the tag that getView sets on the cover image.
				int position=(int)view.getTag();
				SharedPreferences prefs=getSharedPreferences(Strings.decode(""),MODE_PRIVATE);
				boolean dialogEnabled=prefs.getBoolean(Strings.decode(""),true);
				if(dialogEnabled){
					AlertDialog playDialog=new AlertDialog.Builder(this).create();
					playDialog.setMessage(Strings.decode(""));
					playDialog.setButton(AlertDialog.BUTTON_POSITIVE,Strings.decode(""),(dialog,which)->onPlayConfirmed(view,dialog,which));
					playDialog.setButton(AlertDialog.BUTTON_NEGATIVE,Strings.decode(""),(dialog,which)->disableHintAndPlay(view,dialog,which));
					playDialog.show();
					playDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor((Integer)ColorTable.palettes[themeIndex][1]);
					playDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor((Integer)ColorTable.palettes[themeIndex][2]);
				}else{
					openPlayer(position);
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
		// Loading is disabled only when the app-level load did not fail and both decoded
		// preference flags are false.
		if(!APPAplication.loadFailed && !canSearch && !prefs.getBoolean(Strings.decode(""), true)){
			loadEnabled=false;
			Toast.makeText(this,Strings.decode(""),Toast.LENGTH_SHORT).show();
		}
		// onResume also reloads, so the first start queries the store twice.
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
		// An item with an empty name opens the search screen with its label; any other item opens
		// the presentation screen with name, label, code and extra.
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
		// An empty or null note shows a toast and starts nothing.
		if(TextUtils.isEmpty(source)){
			Toast.makeText(this,Strings.decode(""),Toast.LENGTH_SHORT).show();
			return;
		}
		// The source type defaults to one decoded value and switches to another when the note
		// contains either decoded substring.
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
		// Queries the range from 0 to the highest id and reverses it, so rows appear in the
		// reverse of the store's order.
		int max=favoriteDao.getMaxId();
		favorites=favoriteDao.queryRange(0,max);
		Collections.reverse(favorites);
		refreshList();
	}

	public void deleteSelected(){
		// The ids come from the map's values; with nothing selected an empty array is passed.
		Collection<Integer> values=selectedPositions.values();
		Integer[] ids=values.toArray(new Integer[values.size()]);
		favoriteDao.deleteByIds(ids);
		selectedPositions=new HashMap<Integer,Integer>();
		((ImageView)findViewById(R.id.efEditButton)).setImageResource(R.drawable.ic_edit);
		selectionMode=false;
		selectAllButton.setVisibility(View.GONE);
		allSelected=false;
		this.reloadFavorites();
	}

	public void enterSelectionMode(){
		selectionMode=true;
		Button selectAllButton=findViewById(R.id.selectAll);
		selectAllButton.setVisibility(View.VISIBLE);
		// The fade-in is attached to the same select-all view held in the field, and the reload
		// re-binds rows so their checkboxes show.
		Animation anim=AnimationUtils.loadAnimation(this,android.R.anim.fade_in);
		selectAllButton.setAnimation(anim);
		ImageView editBtn=findViewById(R.id.efEditButton);
		editBtn.setImageResource(R.drawable.ic_clear);
		reloadFavorites();
	}

	public void bindCheckListener(final CheckBox checkBox,final int position,final Item item){
		checkBox.setOnCheckedChangeListener((button,checked)->onItemChecked(position,item,button,checked));
	}
	public void refreshList(){
		// An empty list shows the hint and hides the refresh layout, including its pull gesture.
		if(favorites.size()<=0){
			findViewById(R.id.efEmptyHint).setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
		}else{
			findViewById(R.id.efEmptyHint).setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
		}
		// The adapter reads the favorites field on every call, so reassigning the list plus
		// notifyDataSetChanged is enough after the first build.
		if(adapter==null){
			this.adapter=new BaseAdapter(){
				@Override
				public int getCount(){
					return favorites.size();
				}
				@Override
				public Object getItem(int position){
					return position;
				}
				@Override
				public long getItemId(int position){
					return position;
				}
				@Override
				public View getView(int position,View convertView,ViewGroup parent){
					// Recycled row views are reused; every field below is reset so no state
					// carries over from the previous position.
					View view=convertView;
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
					// Type and value fall back to decoded placeholder text when null or empty.
					if(line1==null||line1.equals("")){
						line1=Strings.decode("");
					}
					tvLive.setText(line1);
					line1=item.getValue();
					if(line1==null||line1.equals("")){
						line1=Strings.decode("");
					}
					tvPreview.setText(line1);
					// Tags carry the position that openItem and the cover click read back.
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
					// The listener is rebound before setChecked, so any callback setChecked
					// triggers refers to this row's position and agrees with the map.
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
		linearLayout.setOnLongClickListener((view)->showDeleteDialog(checkBox,item,view));
	}

	public void initViews(){
		LinearLayout actionBar;
		Intent it=getIntent();
		if(it.hasExtra(Strings.decode(""))){
			// playEnabled stays true unless the extra is present and set to false.
			playEnabled=getIntent().getBooleanExtra(Strings.decode(""),true);
		}
		prefs=getSharedPreferences(Strings.decode(""), MODE_PRIVATE);
		themeIndex=prefs.getInt(Strings.decode(""), 0);
		selectAllButton=findViewById(R.id.selectAll);
		Drawable background=selectAllButton.getBackground();
		background.setTintList(ColorStateList.valueOf((Integer)ColorTable.palettes[themeIndex][1]));
		selectAllButton.setBackground(background);
		actionBar=findViewById(R.id.efActionBar);
		actionBar.setPadding(0, (int)ResourceDimenUtil.getStatusBarHeight(this), 0, 0);
		TextView actionBarTitle=actionBar.findViewById(R.id.efActionBarTitle);
		actionBarTitle.setText(Strings.decode(""));
		favoriteDao=new ItemStore(this);
		ImageLoaderConfiguration imageLoaderConfig=ImageUtils.createConfiguration(this);
		imageLoader=ImageLoader.getInstance();
		// ImageLoader is a shared singleton configured here before any row displays an image.
		imageLoader.init(imageLoaderConfig);
		selectedPositions=new HashMap<>();
		listView=findViewById(R.id.efListView);
		refreshLayout=findViewById(R.id.efRefresh);
		refreshLayout.setMode(SwipeRefreshLayout.RefreshMode.PULL_FROM_START);
		// The refresh spinner alternates between palette columns 2 and 1 of the current theme.
		refreshLayout.setColorSchemeColors((Integer)ColorTable.palettes[themeIndex][2],(Integer)ColorTable.palettes[themeIndex][1],(Integer)ColorTable.palettes[themeIndex][2],(Integer)ColorTable.palettes[themeIndex][1]);
		refreshLayout.setOnRefreshListener(()->onRefresh());
	}
}
