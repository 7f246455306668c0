/*
 * Serves color themes to remote listeners from a cache of three neighbouring pages of the database
 * table, and passes add, update and delete requests on to the database. Each public request runs
 * on a new thread. That thread polls the flags of a shared DataAccessControl, sleeping between
 * tries, until the cache may be read or written, and gives up after a fixed number of tries. A
 * read is answered from whichever window, Prev, Now or Next, starts at the requested offset. A
 * move to Prev, Next or an offset outside them calls sync, which starts a ColorThemesWorker thread
 * that shifts or reloads the windows under lockReadWrite. Results reach listeners through
 * RemoteCallbackList broadcasts, one broadcast at a time.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorThemesDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ColorTheme;
import com.quatetia.adtd.adtlab.appCore.service.ColorThemeListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The windows, offsets, data source and access flags are static, so every instance shares them and
 * a new instance replaces them for all. Only the listener list belongs to one instance.
 */
public class ColorThemesManager{
	private final static String TAG_DEBUG = "AppCore.service.managers.ColorThemesManager";

	/**
	 * Bundle key under which get_ColorThemes passes the unsorted id-to-theme map to
	 * onColorThemesLoaded.
	 */
	public final static String GET_COLOR_THEMES = TAG_DEBUG + "AllColorThemes";
    public final static String GET_COLOR_THEME = TAG_DEBUG + "GeColorTheme";

	//Database Color Theme Data Source
	private static ColorThemesDataSource colorThemesDataSource;
	//Data Access Control
	private static DataAccessControl dataAccessControl;
	//Color Theme Map
	private static HashMap<String, ColorTheme> mColorThemesMapPrev = new HashMap<String,ColorTheme>();
	/**
	 * Maps are keyed by theme id. Now holds the page read at mColorThemesNowN, and Prev and Next
	 * hold the pages read at mColorThemesPrevN and mColorThemesNextN, which a worker places one
	 * width before and after Now.
	 */
	private static HashMap<String, ColorTheme> mColorThemesMapNow = new HashMap<String,ColorTheme>();
	private static HashMap<String, ColorTheme> mColorThemesMapNext = new HashMap<String,ColorTheme>();
	/**
	 * Total row count, re-read on every worker run. Its initial -1 makes every non-negative
	 * startPos fail the range check in get_ColorThemes until a worker has run.
	 */
	private static long mColorThemesCount = -1;
	/**
	 * Window offsets are -1 until a worker sets them. After a rebuild at offset 0, PrevN stays -1
	 * and the Prev map stays empty, since nothing lies before row 0.
	 */
	private static long mColorThemesPrevN = -1;
	private static long mColorThemesNowN = -1;
	private static long mColorThemesNextN = -1;
	
	/**
	 * RemoteCallbackList allows only one active broadcast at a time, and several request threads
	 * can finish together, so every broadcast in this class runs inside synchronized on this list.
	 */
	private final RemoteCallbackList<ColorThemeListener> ColorThemesListeners = new RemoteCallbackList<ColorThemeListener>();
	
	public ColorThemesManager(Context context) {
		colorThemesDataSource = ColorThemesDataSource.getInstance();
		dataAccessControl = new DataAccessControl();
		// Requests the first windows, Now at 0 and Next at 200, both 200 wide. sync starts the
		// worker only if the new DataAccessControl already reports a sync or refresh as needed.
		sync(colorThemesDataSource, 0l, 200l);
	}
	
	public void close(){
		// Only clears the shared data source. Threads already started keep the reference they
		// captured, while public calls made afterwards capture null.
		colorThemesDataSource = null;
		Log.d(TAG_DEBUG, "CLOSE");
	}
	
	public void setColorThemeListener(ColorThemeListener listener) {
        if (listener != null) {
        	ColorThemesListeners.register(listener);
        	Log.d(TAG_DEBUG, "setColorThemeListener(//)2");
        }
    }
    
    public void unsetColorThemeListener(ColorThemeListener listener) {
        if (listener != null) {
            ColorThemesListeners.unregister(listener);
            Log.d(TAG_DEBUG, "unsetColorThemeListener(//)2");
        }
    }
    
    //SERVICE
    
    public void getColorThemes(final long startPos, final long count){
    	Log.d(TAG_DEBUG, "getColorThemes(startPos="+startPos+", count="+count+")");
    	// The data source is copied to a final local before the thread starts, so a later close()
    	// does not change what this request uses.
    	final ColorThemesDataSource dataSource = colorThemesDataSource;
    	// Returns at once. Results arrive only through listener callbacks: onColorThemesLoaded and
    	// onSortedColorThemesLoaded, or an empty sorted list on failure.
    	Thread thread = new Thread(new Runnable() {
			public void run() {
				get_ColorThemes(dataSource, startPos, count);				
			}
		});
    	thread.start();
    }    
    
    public void getColorTheme(final String id){
    	// Answered through onColorThemeLoaded, from a cached window when the id is there and from
    	// the database otherwise.
    	Log.d(TAG_DEBUG, "getColorThemeFromListById("+id+")");
    	final ColorThemesDataSource dataSource = colorThemesDataSource;
    	Thread thread = new Thread(new Runnable() {
			public void run() {
				get_ColorThemeFromListById(dataSource, id);				
			}
		});
    	thread.start();
    }
    
    public void addColorTheme(final ColorTheme colorTheme){
    	// colorTheme is dereferenced here on the caller's thread, so a null theme throws before
    	// any thread starts.
    	Log.d(TAG_DEBUG, "addColorTheme name="+colorTheme.name);
    	final ColorThemesDataSource dataSource = colorThemesDataSource;
    	Thread thread = new Thread(new Runnable() {
			public void run() {
				add_ColorTheme(dataSource, colorTheme);				
			}
		});
    	thread.start();
    }
    
    public void updateColorTheme(final ColorTheme colorTheme){
    	Log.d(TAG_DEBUG, "updateColorTheme id="+colorTheme._id+" name="+colorTheme.name);
    	final ColorThemesDataSource dataSource = colorThemesDataSource;
    	Thread thread = new Thread(new Runnable() {
			public void run() {
				update_ColorTheme(dataSource, colorTheme);				
			}
		});
    	thread.start();
    }
    
    public void deleteColorTheme(final ColorTheme colorTheme){
    	Log.d(TAG_DEBUG, "deleteColorTheme id="+colorTheme._id+" name="+colorTheme.name);
    	final ColorThemesDataSource dataSource = colorThemesDataSource;
    	Thread thread = new Thread(new Runnable() {
			public void run() {
				delete_ColorTheme(dataSource, colorTheme);				
			}
		});
    	thread.start();
    }

    //DATABASE METODS
    
    private void get_ColorThemes(ColorThemesDataSource colorThemesDataSource, long startPos, long count){    	
		// Polls until the windows may be read, then answers once. counter is shared by all three
		// waiting branches, so their tries add up toward whichever limit is checked next.
		boolean isNeedWait = true;
		int counter=0;
		while(isNeedWait){
			// The windows are read only when neither a refresh nor a sync is flagged. Otherwise
			// the else branch at the end sleeps and calls sync again.
			if(!dataAccessControl.isNeedRefresh && !dataAccessControl.isNeedSync){
				Log.d(TAG_DEBUG, "noNeedRefresh & sync");
				if(dataAccessControl.isReadable){
					Log.d(TAG_DEBUG, "READABLE");
					dataAccessControl.lockReadWrite();
						// Uses the count read by the last worker run. With the initial -1 this
						// check fails and listeners get an empty list.
						if(startPos<mColorThemesCount){
							Log.d(TAG_DEBUG, "startPos = OK");
							boolean isReady = false;
							HashMap<String, ColorTheme> tempColorThemeMap = new HashMap<String,ColorTheme>();
							// A hit on Prev or Next answers with that window's current contents,
							// then calls sync with the same startPos so the worker recentres on
							// it; a hit on Now needs no move. Example, width 200 with windows at
							// 200, 400 and 600: a request at 600 returns Next, and the worker ends
							// with windows at 400, 600 and 800.
							if(startPos==mColorThemesPrevN){
								Log.d(TAG_DEBUG, "startPos == mColorThemesPrevN");
								tempColorThemeMap.putAll(mColorThemesMapPrev);
								dataAccessControl.refresh();
								// The lock is released before sync because the worker thread it
								// starts calls lockReadWrite itself.
								dataAccessControl.unlockReadWrite();
								sync(colorThemesDataSource, startPos, count);
								isReady = true;
							}else if(startPos==mColorThemesNowN){
								Log.d(TAG_DEBUG, "startPos == mColorThemesNowN");
								tempColorThemeMap.putAll(mColorThemesMapNow);
								dataAccessControl.unlockReadWrite();
								isReady = true;
							}else if(startPos==mColorThemesNextN){
								Log.d(TAG_DEBUG, "startPos == mColorThemesNextN");
								tempColorThemeMap.putAll(mColorThemesMapNext);
								dataAccessControl.refresh();
								dataAccessControl.unlockReadWrite();
								sync(colorThemesDataSource, startPos, count);
								isReady = true;
							}else{
								// Offset outside all windows: ask the worker to rebuild around
								// startPos, sleep 121 ms and loop. The worker's rebuild sets Now
								// to startPos, so a later pass finds it there. After more than 100
								// such tries listeners get an empty sorted list.
								Log.d(TAG_DEBUG, "startPOS NOT IN WORK LISTS - SYNC!");
								dataAccessControl.refresh();
								dataAccessControl.unlockReadWrite();
								sync(colorThemesDataSource, startPos, count);
								try {
									Thread.sleep(121);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(++counter>100){
									isNeedWait=false;
									Log.d(TAG_DEBUG, "SYNC WITH NEW START POS FAILED");
									synchronized (ColorThemesListeners) {
									int n = ColorThemesListeners.beginBroadcast();
									try {
										for (int i = 0; i < n; i++) {
											ColorThemesListeners.getBroadcastItem(i).onSortedColorThemesLoaded(new ArrayList<ColorTheme>());
										}
									} catch (RemoteException e) {
										e.printStackTrace();
									} finally {
										ColorThemesListeners.finishBroadcast();
									}
									}
								}
							}
							// Each listener first gets the unsorted map in a Bundle whose class
							// loader is set so ColorTheme values can be deserialized, then the
							// same themes sorted by name ignoring case. The sort is repeated for
							// every listener.
							if(isReady){
								Log.d(TAG_DEBUG, "READY FOR SEND");
								synchronized (ColorThemesListeners) {
								try{
									int N = ColorThemesListeners.beginBroadcast();
									Log.d(TAG_DEBUG, "ColorThemesListeners N = "+N);
		                            for (int i=0; i<N; i++) {
		                            	Log.d(TAG_DEBUG,"index="+i);
		                            	Bundle bundle = new Bundle();
		                            	bundle.setClassLoader(ColorTheme.class.getClassLoader());
		                            	bundle.putSerializable(GET_COLOR_THEMES, tempColorThemeMap);
		                            	ColorThemesListeners.getBroadcastItem(i).onColorThemesLoaded(bundle);
		                            	ArrayList<ColorTheme> tempList = new ArrayList<ColorTheme>(tempColorThemeMap.values());
		                            	IgnoreCaseComparator comparatop = new IgnoreCaseComparator();
		                            	Collections.sort(tempList, comparatop);
		                            	Log.e(TAG_DEBUG, "2!"+tempList.size());
		                            	ColorThemesListeners.getBroadcastItem(i).onSortedColorThemesLoaded(tempList);
		                            }
		                            ColorThemesListeners.finishBroadcast();
		                            isNeedWait=false;
								} catch (RemoteException e){
									e.printStackTrace();
									ColorThemesListeners.finishBroadcast();
									isNeedWait=false;
								}
								}
							}
						}else{
							// This branch still holds the lock taken above, so both of its exits
							// unlock it.
							Log.d(TAG_DEBUG, "startPos INVALID!");
							synchronized (ColorThemesListeners) {
							try{
	                            int N = ColorThemesListeners.beginBroadcast();
								Log.d(TAG_DEBUG, "ColorThemesListeners N = "+N);
	                            for (int i=0; i<N; i++) {
	                            	ArrayList<ColorTheme> tempList = new ArrayList<ColorTheme>();
	                            	ColorThemesListeners.getBroadcastItem(i).onSortedColorThemesLoaded(tempList);
	                            }
	                            ColorThemesListeners.finishBroadcast();
		                        dataAccessControl.unlockReadWrite();
	                            isNeedWait=false;
							} catch (RemoteException e){
								e.printStackTrace();
								ColorThemesListeners.finishBroadcast();
								isNeedWait=false;
								dataAccessControl.unlockReadWrite();
							}
							}
						}
				}else{
					Log.d(TAG_DEBUG, "NOT READABLE");
					// Not readable: retry every 31 ms. Beyond 400 counted tries, about 12 s if all
					// were spent here, listeners get an empty sorted list.
					counter++;
					try {	
						Thread.sleep(31);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(counter>400){
						Log.d(TAG_DEBUG, "NOT READABLE - LOCKED");
						isNeedWait=false;
						synchronized (ColorThemesListeners) {
				    	try{
	                        int N = ColorThemesListeners.beginBroadcast();
							Log.d(TAG_DEBUG, "ColorThemesListeners N = "+N);
	                        for (int i=0; i<N; i++) {
	                        	Log.d(TAG_DEBUG,"index="+i);
	                        	ArrayList<ColorTheme> tempList = new ArrayList<ColorTheme>();
	                        	ColorThemesListeners.getBroadcastItem(i).onSortedColorThemesLoaded(tempList);
	                        }
	                        ColorThemesListeners.finishBroadcast();
						} catch (RemoteException e){
							e.printStackTrace();
							ColorThemesListeners.finishBroadcast();
						}
						}
					}
				}
	        }else{
	        	Log.d(TAG_DEBUG, "needRefresh or sync");
				// Each retry sleeps 41 ms and calls sync again with this request's offset and
				// width. sync does nothing unless a refresh or sync is still flagged. Beyond 320
				// counted tries listeners get an empty list.
				counter++;
	        	try {
					Thread.sleep(41);
					sync(colorThemesDataSource, startPos, count);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        	if(counter>320){
	        		Log.d(TAG_DEBUG, "SYNC NOT EXECUTED");
	        		isNeedWait=false;
	        		synchronized (ColorThemesListeners) {
	        		try{
	                    int N = ColorThemesListeners.beginBroadcast();
						Log.d(TAG_DEBUG, "ColorThemesListeners N = "+N);
	                    for (int i=0; i<N; i++) {
	                    	ArrayList<ColorTheme> tempList = new ArrayList<ColorTheme>();
	                    	ColorThemesListeners.getBroadcastItem(i).onSortedColorThemesLoaded(tempList);
	                    }
	                    ColorThemesListeners.finishBroadcast();
					} catch (RemoteException e){
						e.printStackTrace();
						ColorThemesListeners.finishBroadcast();
					}
	        		}
	        	}
	        }
		}
	}
    
    /**
     * Searches Now, then Prev, then Next for the id and broadcasts the first match. An id found in
     * no window, or a wait that passes its limit, falls back to get_ColorThemeByIdFromDB.
     */
    private void get_ColorThemeFromListById(ColorThemesDataSource colorThemesDataSource, String id){
		boolean isNeedWait = true;
		int counter=0;
		while(isNeedWait){
			if(!dataAccessControl.isNeedRefresh && !dataAccessControl.isNeedSync){
				if(dataAccessControl.isReadable){
					dataAccessControl.lockReadWrite();
		    		ColorTheme colorTheme = null;
		    		if(mColorThemesMapNow.get(id)!=null) colorTheme=mColorThemesMapNow.get(id);
		    		else if(mColorThemesMapPrev.get(id)!=null) colorTheme=mColorThemesMapPrev.get(id);
		    		else if(mColorThemesMapNext.get(id)!=null) colorTheme=mColorThemesMapNext.get(id);
		    		else{
		    			// Unlocks before the database query, which takes no lock, then returns so
		    			// the broadcast below is skipped.
		    			dataAccessControl.unlockReadWrite();
		    			get_ColorThemeByIdFromDB(colorThemesDataSource, id);
		    			Log.d(TAG_DEBUG, "start search on DB");
		    			return;
		    		}
					synchronized (ColorThemesListeners) {
					try{
		                int N = ColorThemesListeners.beginBroadcast();
						Log.d(TAG_DEBUG, "ColorThemesListeners N = "+N);
		                for (int i=0; i<N; i++) {
		                	Log.d(TAG_DEBUG,"index="+i);
		                	ColorThemesListeners.getBroadcastItem(i).onColorThemeLoaded(colorTheme);
		                }
		                ColorThemesListeners.finishBroadcast();
					} catch (RemoteException e){
						e.printStackTrace();
						ColorThemesListeners.finishBroadcast();
					}finally{
						dataAccessControl.unlockReadWrite();
						isNeedWait=false;
					}
					}
				}else{
					// Waits 33 ms per try. After more than 400 tries it stops waiting on the cache
					// and asks the database directly.
					counter++;
					try {
						Thread.sleep(33);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(counter>400){
						isNeedWait = false;
						get_ColorThemeByIdFromDB(colorThemesDataSource, id);
					}
				}
			}else{
				// Waits 43 ms per try and re-requests sync for the current windows. After more
				// than 320 tries it goes to the database.
				counter++;
				try {
					Thread.sleep(43);
					// Rebuilds around the current Now offset with the width of the current
					// windows.
					sync(colorThemesDataSource, mColorThemesNowN, mColorThemesNextN-mColorThemesNowN);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(counter>320){
					isNeedWait = false;
					get_ColorThemeByIdFromDB(colorThemesDataSource, id);
				}
			}
		}
    }
    
    /**
     * Queries the database once per listener, since getColorThemeById is called inside the loop,
     * and passes each result to onColorThemeLoaded. No access flags are checked here.
     */
    private void get_ColorThemeByIdFromDB(ColorThemesDataSource colorThemesDataSource, String id){
    	synchronized (ColorThemesListeners) {
    	try{
            int N = ColorThemesListeners.beginBroadcast();
			Log.d(TAG_DEBUG, "ColorThemesListeners N = "+N);
            for (int i=0; i<N; i++) {
            	Log.d(TAG_DEBUG,"index="+i);
            	ColorThemesListeners.getBroadcastItem(i).onColorThemeLoaded(colorThemesDataSource.getColorThemeById(id));
            }
            ColorThemesListeners.finishBroadcast();
		} catch (RemoteException e){
			e.printStackTrace();
			ColorThemesListeners.finishBroadcast();
		}
    	}
	}
    
    /**
     * Waits until the access control reports both readable and writable, then creates the row
     * under the lock and calls refresh(). Tries are 118 ms apart. After more than 300 tries, about
     * 35 s, it creates the row without taking the lock.
     */
    private void add_ColorTheme(ColorThemesDataSource colorThemesDataSource, ColorTheme colorTheme){
		boolean isNeedWait = true;
		int counter=0;
		while(isNeedWait){			
			if(dataAccessControl.isReadable&&dataAccessControl.isWritable){
				dataAccessControl.lockReadWrite();
					colorThemesDataSource.createColorTheme(colorTheme);
					dataAccessControl.refresh();
				dataAccessControl.unlockReadWrite();
				isNeedWait = false;
				Log.d(TAG_DEBUG, "added");
			}else{
				counter++;
				try {
					Thread.sleep(118);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(counter>300){
					isNeedWait = false;
					colorThemesDataSource.createColorTheme(colorTheme);
					dataAccessControl.refresh();
				}
			}
		}
	}
    
    /**
     * Same wait-then-write pattern as add_ColorTheme, with 108 ms between tries, so about 32 s
     * before the write without the lock.
     */
    private void update_ColorTheme(ColorThemesDataSource colorThemesDataSource, ColorTheme colorTheme){
		boolean isNeedWait = true;
		int counter=0;
		while(isNeedWait){			
			if(dataAccessControl.isReadable&&dataAccessControl.isWritable){
				dataAccessControl.lockReadWrite();
					colorThemesDataSource.updateColorTheme(colorTheme);
					dataAccessControl.refresh();
				dataAccessControl.unlockReadWrite();
				isNeedWait = false;
			}else{
				counter++;
				try {
					Thread.sleep(108);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(counter>300){
					isNeedWait = false;
					colorThemesDataSource.updateColorTheme(colorTheme);
					dataAccessControl.refresh();
				}
			}
		}
	}
    
    /**
     * Same pattern again, with 98 ms tries, so about 29 s before the write without the lock.
     */
    private void delete_ColorTheme(ColorThemesDataSource colorThemesDataSource, ColorTheme colorTheme){
		boolean isNeedWait = true;
		int counter=0;
		while(isNeedWait){			
			if(dataAccessControl.isReadable&&dataAccessControl.isWritable){
				dataAccessControl.lockReadWrite();
					colorThemesDataSource.deleteColorTheme(colorTheme);
					// Only the Now window drops the id here. Prev and Next keep their copies until
					// a worker reloads them.
					mColorThemesMapNow.remove(colorTheme._id);
					dataAccessControl.refresh();
				dataAccessControl.unlockReadWrite();
				isNeedWait = false;
			}else{
				counter++;
				try {
					Thread.sleep(98);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(counter>300){
					isNeedWait = false;
					colorThemesDataSource.deleteColorTheme(colorTheme);
					dataAccessControl.refresh();
				}
			}
		}
	}
    
    /**
     * Does nothing when neither flag is set, so callers may call it on every retry. Otherwise it
     * calls startSync on the calling thread, then starts a ColorThemesWorker for startPos and
     * count.
     */
    private void sync(ColorThemesDataSource colorThemesDataSource, final long startPos, final long count){
    	if(dataAccessControl.isNeedSync||dataAccessControl.isNeedRefresh){
			dataAccessControl.startSync();
			Thread thread = new Thread(new ColorThemesWorker(colorThemesDataSource, startPos, count));
	    	thread.start();
			Log.d(TAG_DEBUG, "sync(startPos="+startPos+", count="+count+") thread started");
		}
	}
    
    /**
     * Rebuilds or shifts the static windows on its own thread. startPos and count are fixed at
     * construction, and the data source is the one the requesting thread captured.
     */
    private static final class ColorThemesWorker implements Runnable {
    	private final ColorThemesDataSource colorThemesDataSource;

    	private long startPos;
    	private long count;
      
    	public ColorThemesWorker(ColorThemesDataSource colorThemesDataSource, long startPos, long count){
    		this.colorThemesDataSource = colorThemesDataSource;
    		this.startPos = startPos;
    		this.count = count;
    	}
    	
		/**
		 * Waits up to 90 tries, 104 ms apart (about 9.4 s), for the cache to become writable, and
		 * calls failedSync if it never does. Once writable, it takes the lock, re-reads the total
		 * count and fills the windows according to startPos.
		 */
		public void run() {
			boolean isNeedWait = true;
			int counter=0;
			while(isNeedWait){
				if(!dataAccessControl.isWritable){
					Log.d(TAG_DEBUG, "isNOTWritable");
					counter++;	
					try {	
						Log.e(TAG_DEBUG, "ColorThemesWorker WAITED");
						Thread.sleep(104);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(counter>90){
						isNeedWait = false;
						Log.e(TAG_DEBUG, "ColorThemesWorker ColorTheme LIST NOT CREATED");
						dataAccessControl.failedSync();
					}
				}else{
					Log.d(TAG_DEBUG, "isWritable");
					dataAccessControl.lockReadWrite();
					mColorThemesCount = colorThemesDataSource.getColorThemesListSize();
					// Offset 0 takes the else branch at the end, which builds no Prev window. Any
					// other offset must be below the row count.
					if(startPos!=0){
						Log.d(TAG_DEBUG, "else1 START POS>0");
						if(startPos<mColorThemesCount){
							Log.d(TAG_DEBUG, "START_POS - OK");
							// With a refresh flagged, all three windows are reloaded around
							// startPos. Example: startPos 400 and count 200 give Prev at 200, Now
							// at 400 and Next at 600, each read with getPartColorThemes.
							if(dataAccessControl.isNeedRefresh){
								Log.d(TAG_DEBUG, "needRefresh");
					            
					            mColorThemesMapPrev.clear();
					    		mColorThemesMapNow.clear();
					    		mColorThemesMapNext.clear();
					    		mColorThemesPrevN = startPos-count;
								mColorThemesNowN = startPos;
								mColorThemesNextN = startPos+count;
								
								mColorThemesMapPrev.putAll(colorThemesDataSource.getPartColorThemes(mColorThemesPrevN, count));
								mColorThemesMapNow.putAll(colorThemesDataSource.getPartColorThemes(mColorThemesNowN, count));
								mColorThemesMapNext.putAll(colorThemesDataSource.getPartColorThemes(mColorThemesNextN, count));
								
								dataAccessControl.refreshed();
								Log.d(TAG_DEBUG, "LIST CREATED!!!<SYNC needRefresh> "+"<S Prev>="+mColorThemesPrevN+"<S Now>="+mColorThemesNowN+"<S Next>="+mColorThemesNextN);
							}else{
								Log.d(TAG_DEBUG, "noNeedRefresh");
								// Without a refresh, a one-window move reuses two loaded maps and
								// reads one page. Moving back to Prev turns old Now into Next and
								// old Prev into Now, then loads a new Prev at startPos minus
								// count. From 200, 400, 600, a request at 200 ends at 0, 200, 400.
								if(startPos==mColorThemesPrevN){
									Log.d(TAG_DEBUG, "move previous to now");
									mColorThemesMapNext.clear();
									mColorThemesNextN = mColorThemesNowN;
									mColorThemesMapNext.putAll(mColorThemesMapNow);
									
									mColorThemesMapNow.clear();
									mColorThemesNowN = mColorThemesPrevN;
									mColorThemesMapNow.putAll(mColorThemesMapPrev);
									
									mColorThemesMapPrev.clear();
    								mColorThemesPrevN = startPos-count;
    								mColorThemesMapPrev.putAll(colorThemesDataSource.getPartColorThemes(mColorThemesPrevN, count));
								}else if(startPos==mColorThemesNextN){
									Log.d(TAG_DEBUG, "move next to now");
									mColorThemesMapPrev.clear();
									mColorThemesPrevN = mColorThemesNowN;
									mColorThemesMapPrev.putAll(mColorThemesMapNow);
									
									mColorThemesMapNow.clear();
									mColorThemesNowN = mColorThemesNextN;
									mColorThemesMapNow.putAll(mColorThemesMapNext);
									
									mColorThemesMapNext.clear();
									mColorThemesNextN = startPos+count;
    								mColorThemesMapNext.putAll(colorThemesDataSource.getPartColorThemes(mColorThemesNextN, count));
								}else{
									// Any other offset reloads all three windows exactly as the
									// refresh case does.
									Log.d(TAG_DEBUG, "create new lists");
									mColorThemesMapPrev.clear();
									mColorThemesMapNow.clear();
									mColorThemesMapNext.clear();
									mColorThemesPrevN = startPos-count;
									mColorThemesNowN = startPos;
									mColorThemesNextN = startPos+count;
									mColorThemesMapPrev.putAll(colorThemesDataSource.getPartColorThemes(mColorThemesPrevN, count));
									mColorThemesMapNow.putAll(colorThemesDataSource.getPartColorThemes(mColorThemesNowN, count));
									mColorThemesMapNext.putAll(colorThemesDataSource.getPartColorThemes(mColorThemesNextN, count));
								}
							}
							dataAccessControl.refreshed();
							dataAccessControl.unlockReadWrite();
							dataAccessControl.finishSync();
							isNeedWait=false;
						}else{		
							// An offset at or past the row count leaves the windows unchanged and
							// calls failedSync after unlocking.
							Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");
							dataAccessControl.unlockReadWrite();
							dataAccessControl.failedSync();
							isNeedWait=false;
						}
					}else{
						Log.d(TAG_DEBUG, "if1 START POS=0");
						mColorThemesMapPrev.clear();
			    		mColorThemesMapNow.clear();
			    		mColorThemesMapNext.clear();
			    		// -1 marks that no Prev window exists before offset 0. Now and Next cover
			    		// the rows from 0 and from count.
			    		mColorThemesPrevN = -1;
						mColorThemesNowN = 0;
						mColorThemesNextN = count;
						mColorThemesMapNow.putAll(colorThemesDataSource.getPartColorThemes(mColorThemesNowN, count));
						mColorThemesMapNext.putAll(colorThemesDataSource.getPartColorThemes(mColorThemesNextN, count));
						dataAccessControl.refreshed();
						dataAccessControl.unlockReadWrite();
						dataAccessControl.finishSync();
						Log.d(TAG_DEBUG, "ColorTheme LIST CREATED");
						break;
					}
				}
			}
			Log.e(TAG_DEBUG, "ColorThemesWorker ColorTheme Count="+mColorThemesCount);
			Log.e(TAG_DEBUG, "Prev = "+mColorThemesMapPrev.size()+" Now = "+mColorThemesMapNow.size()+" Next = "+mColorThemesMapNext.size());
		}
    }
    
    
    /**
     * Orders themes by name ignoring case, so a theme with a null name makes the sort throw
     * NullPointerException.
     */
    class IgnoreCaseComparator implements Comparator<ColorTheme>{
       @Override
       public int compare(ColorTheme obj1, ColorTheme obj2) {
            return obj1.name.compareToIgnoreCase(obj2.name);
       }
    }

}
