/*
 * Lets the user pick an album from a spinner in the action bar and shows it in an
 * ExtGalleryFragment. The album list comes from AlbumsProvider, and each spinner position indexes
 * the albums array directly. The target folder id comes from the "_id" extra and is read through
 * getDefaultFolderId; markAsDirty sets RESULT_OK for the caller. Like VideoLocker, it closes on
 * the logout broadcast and sends the user to login after a pause, here longer than 5 seconds, and
 * it saves the spinner position across recreation.
 */
package com.obbemex.videolocker10;

import albums.AlbumsProvider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import fragments.ExtGalleryFragment;

public class VideoPicker extends SherlockFragmentActivity
{
	
	/**
	 * Id of the FrameLayout built in code that holds the gallery fragment, used again in
	 * findFragmentById.
	 */
	private final static int CONTENT_VIEW_ID = 11111128;
	
	private AlbumsProvider provider;
	/**
	 * Filled by setActionBarList and kept in the same order as the spinner entries; stays null
	 * when no albums are found.
	 */
	private AlbumsProvider.BucketEntry[] albums;
	private ActionBar actionbar;
	private Spinner spinner;
	/**
	 * Last chosen spinner position, saved in onSaveInstanceState as "position" and restored in
	 * onCreate.
	 */
	private int selected = 0;
	private FragmentManager fm;
	private ExtGalleryFragment gf;
	/**
	 * Set to -1 when the intent or the "_id" extra is missing.
	 */
	private long folderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		setContentView(frame, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		
		setupActionBar();
				
		// setupActionBar must run first, because it sets actionbar and turns on the custom view
		// that holds this spinner.
		View v =  getLayoutInflater().inflate(R.layout.custom_view, null);
		spinner = (Spinner) v.findViewById(R.id.spinner);
		actionbar.setCustomView(v);
		
		fm = getSupportFragmentManager();
		
		provider = new AlbumsProvider("image");
		
		// Must run after both provider and spinner exist, since it reads albums from one and puts
		// them into the other.
		setActionBarList();
		
		getIntentValues(); //get the destination folder's id
		
		if (savedInstanceState != null) {
			selected = savedInstanceState.getInt("position");
			// The saved position is applied to the spinner again so the same album is chosen after
			// recreation.
			spinner.setSelection(selected);
		}
		
		Fragment f = fm.findFragmentById(CONTENT_VIEW_ID);

		// A gallery fragment restored after recreation is reused; only an empty frame gets a new
		// one.
		if (f == null) {
			gf = new ExtGalleryFragment();
			fm.beginTransaction().add(CONTENT_VIEW_ID, gf).commit();
		} else {
			gf = (ExtGalleryFragment) f;
		}
		
		registerLogoutReceiver();
		
	}
	
	private void setupActionBar() {
		
		actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		
	}
	
	private void registerLogoutReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(receiver, intentFilter);
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("onReceive", "Logout in progress");
			// Cancels the gallery's background task before closing, so it does not keep running
			// after logout.
			if(gf != null){
				gf.cancelRunningAsynctask();
			}
			finish();
		}
	};

	/**
	 * get destination folders's id from the intent value.
	 */
	private void getIntentValues(){
		
		Intent i = getIntent();
		
		if(i!=null){
			folderId = i.getLongExtra("_id", -1);
		}else{
			folderId = -1;
		}
		
	}
	
	public void markAsDirty(){
		// Only sets RESULT_OK for the calling activity; the picker stays open.
		setResult(RESULT_OK);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", selected);
	}
	
	public long getDefaultFolderId(){
		return folderId;
	}
	
	/**
	 * To pull all video albums available and push their names into our Spinner.
	 */
	private void setActionBarList(){
		
		// Reset first so that if the lookup throws, albums stays null and both listeners return
		// early.
		albums = null;
		
		try {
			// If EmptyAlbumException is thrown, it is only printed, and the spinner gets no
			// adapter and no listener.
			albums = provider.getVideoAlbumsPreHoneyComb(this);
		} catch (AlbumsProvider.EmptyAlbumException e1) {
			
			e1.printStackTrace();
		}
		
		if(albums!=null){
			// Names are copied in array order, so spinner position n shows albums[n].bucketName,
			// and the listeners use that position directly as an array index.
			String[] albumName = new String[albums.length];
			int i = 0;
			for (AlbumsProvider.BucketEntry e : albums) {
				albumName[i] = e.bucketName;
				i++;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.album_spinner_row,
					android.R.id.text1, albumName);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(mOnitemSelectedListener);
		}
		
		
	}

	/**
	 * Switches the gallery to the album selected in the spinner.
	 */
	private AdapterView.OnItemSelectedListener mOnitemSelectedListener = 
			new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
			if(albums == null) return;
			
			// The position comes from the spinner, whose entries were built from albums in the
			// same order.
			long bucketId = albums[position].bucketId;
			String bucketName = albums[position].bucketName;
			
			Fragment f = fm.findFragmentById(CONTENT_VIEW_ID);
			if(f != null){
				// setAlbum is skipped when the fragment already shows this bucket, so choosing the
				// same album again does not reload it. bucketId is cast to int for setAlbum.
				if(!((ExtGalleryFragment)f).isMatch(bucketId)){
					gf.setAlbum((int) bucketId, bucketName);
					
				}
			}else{
				gf.setAlbum((int) bucketId, bucketName);
			}

			selected = position;
			
		}

		// With no selection the gallery keeps whatever it showed before.
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
			
		}	
	};
	
	/**
	 * Switches the gallery to the album selected in the action bar list.
	 */
	private ActionBar.OnNavigationListener mOnNavigationListener = 
			new ActionBar.OnNavigationListener() {		
		
		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			
			// Same switching logic as the spinner listener. Returning false reports the event as
			// not handled.
			if(albums == null) return false;
			
			long bucketId = albums[itemPosition].bucketId;
			String bucketName = albums[itemPosition].bucketName;
			
			Fragment f = fm.findFragmentById(CONTENT_VIEW_ID);
			if(f != null){
				if(!((ExtGalleryFragment)f).isMatch(bucketId)){
					gf.setAlbum((int) bucketId, bucketName);
				}
			}else{
				gf.setAlbum((int) bucketId, bucketName);
			}

			selected = itemPosition;
			
			return false;
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MyApplication app = (MyApplication) getApplication();
		
		// Example: a pause at t followed by a resume at t+6000 gives 6000 > 5000, so the login
		// screen opens. This activity also finishes itself, unlike VideoLocker.
		if(System.currentTimeMillis() - app.mLastPause > 5000L){
			LoginControl.startLoginScreen(this);
			this.finish();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MyApplication app = (MyApplication) getApplication();
		app.mLastPause = System.currentTimeMillis();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate before the activity is torn down.
		unregisterReceiver(receiver);
		
		super.onDestroy();
		
		System.gc();
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		// The home button just closes the picker, then the event is still passed on to super.
		case android.R.id.home:
			
			finish();
			
			break;

		default:
			
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Spinner adapter showing the album names.
	 */
	class MyAlbumAdapter extends BaseAdapter{

		/**
		 * Album entries behind this adapter; both getItemId and the row text come from this array.
		 */
		private AlbumsProvider.BucketEntry[] entry;
		
		public MyAlbumAdapter(AlbumsProvider.BucketEntry[] entry){
			this.entry = entry;
		}
		
		@Override
		public int getCount() {
			
			return entry.length;
		}

		@Override
		public AlbumsProvider.BucketEntry getItem(int position) {
			
			return entry[position];
		}

		@Override
		public long getItemId(int position) {
			
			// The item id is the album's bucketId, not its position.
			return entry[position].bucketId;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			
			// A recycled row is reused when one is given; otherwise a new row is inflated from
			// R.layout.simple_spinner_dropdown_item.
			if(convertView == null){
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.simple_spinner_dropdown_item, null);
			}
			
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(entry[position].bucketName);
			
			return convertView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The closed spinner uses the same row layout and text as the drop-down list.
			if(convertView == null){
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.simple_spinner_dropdown_item, null);
			}
			
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(entry[position].bucketName);
			
			return convertView;
		}	
	}
	
	
}
