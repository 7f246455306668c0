/*
 * Loads, caches and changes price records for a doctor and price type through PricesDataSource,
 * each public request running on a new thread so callers return at once. Read results reach remote
 * PriceListener objects through onSortedPricesLoaded or onPriceLoaded, broadcast under a lock on
 * the callback list. Add, update and delete poll the shared DataAccessControl flags until the data
 * is readable and writable, lock it, write, and mark it for refresh. The constructor calls sync,
 * which, when a sync or refresh is needed, starts a PricesWorker to fill three static maps with
 * the previous, current and next pages of prices; these maps and counters are shared by all
 * instances.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.service.PriceListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class PricesManager {

	private static final String TAG_DEBUG = "AppCore.service.managers.PricesManager";

	public static final String TYPE_NONE = "NONE:";	
	
	public static final String TYPE_ELEMENTS_PROSTHESIS = "elementProsthesis:";
	public static final String TYPE_RISE_ELEMENTS = "riseElements:";
	public static final String TYPE_TYPE_PROSTHESIS = "typeProsthesis:";
	
	public static final String GET_PRICES = "AppCore.service.managers.PricesManagerAllPrices";
	public static final String GET_PRICE = "AppCore.service.managers.PricesManagerGetPrice";
	
	private PricesDataSource pricesDataSource; // all access operations on DB
	
	private String doctorId;
	private String type;
	
	/**
	 * Shared by every instance and every worker thread; its isReadable, isWritable, isNeedSync and
	 * isNeedRefresh flags decide when writes and syncs may proceed.
	 */
	private static DataAccessControl dataAccessControl;
	
	/**
	 * Three consecutive pages of prices, each up to count records; delete_Price removes entries by
	 * price._id, so keys are used as price ids.
	 */
	private static HashMap<String, Price> mPricesMapPrev = new HashMap<String, Price>();
	private static HashMap<String, Price> mPricesMapNow = new HashMap<String, Price>();
	private static HashMap<String, Price> mPricesMapNext = new HashMap<String, Price>();
	
	/**
	 * -1 means not yet loaded; after a sync from position 0, mPricesPrevN stays -1 because there
	 * is no previous page.
	 */
	private static long mPricesCount = -1;
	private static long mPricesPrevN = -1;
	private static long mPricesNowN = -1;
	private static long mPricesNextN = -1;
	
	/**
	 * Holds the remote listeners and also serves as the monitor that keeps two broadcasts from
	 * overlapping, since RemoteCallbackList rejects a beginBroadcast while another is active.
	 */
	private final RemoteCallbackList<PriceListener> mPricesListeners = new RemoteCallbackList<>();
	
	/**
	 * Requires the data source singleton to exist; the initial sync asks for a first page of 200
	 * records starting at position 0.
	 */
	public PricesManager(final Context context, String doctorId, String type) {
		super();
		// The access control is static and shared by all instances. It is created once and kept
		// for later instances. Each worker keeps this instance's data source.
		pricesDataSource = PricesDataSource.getInstance();
		if (dataAccessControl == null) {
			dataAccessControl = new DataAccessControl();
		}
		this.doctorId = doctorId;
		this.type = type;
		sync(pricesDataSource, 0,200,doctorId,type);
    }

	public void close(){
		// Clears this instance's data source. Other instances, and calls and workers already started,
		// keep theirs.
		pricesDataSource = null;
		Log.d(TAG_DEBUG,"CLOSE");
	}
	
	/**
	 * A null listener is ignored; RemoteCallbackList does not add the same listener twice.
	 */
	public void setPriceListener(PriceListener listener) {
		if (listener != null) {
			mPricesListeners.register(listener);
			Log.d(TAG_DEBUG,"setPriceListener(//)2");
		}
	}
	public void unsetPriceListener(PriceListener listener) {
		if (listener != null) {
			mPricesListeners.unregister(listener);
			Log.d(TAG_DEBUG,"unsetPriceListener(//)2");
		}
	}
	
	/**
	 * Returns before any data is read; the data source is copied to a local first so a later
	 * close() does not change what the started thread uses.
	 */
	public void getPrices(final long startPos, final long count, final String doctorId, final String type) {
		Log.d(TAG_DEBUG,"getPrices(startPos="+startPos+", count="+count+", doctorId="+doctorId+", type="+type+")");
		final PricesDataSource dataSource = pricesDataSource;
		Thread getPricesThread = new Thread(new Runnable() {
			@Override
			public void run() {
				get_Prices(dataSource, startPos, count, doctorId, type);
			}
		});
		getPricesThread.start();
	}
	
	public void getPrice(final String id) {
		Log.d(TAG_DEBUG,"getPriceFromListById("+id+")");
		final PricesDataSource dataSource = pricesDataSource;
		Thread getPriceThread = new Thread(new Runnable() {
			@Override
			public void run() {
				get_PriceFromListById(dataSource, id);
			}
		});
		getPriceThread.start();
	}
	
	public void addPrice(final Price price) {
		Log.d(TAG_DEBUG,"addPrice doctorId="+price.doctorId);
		final PricesDataSource dataSource = pricesDataSource;
		Thread addPriceThread = new Thread(new Runnable(){
			public void run(){
				add_Price(dataSource, price);
			}
		});
		addPriceThread.start();
	}
	public void updatePrice(final Price price) {
		Log.d(TAG_DEBUG,"updatePrice id="+price._id+" doctorId="+price.doctorId);
		final PricesDataSource dataSource = pricesDataSource;
		Thread updatePriceThread = new Thread(new Runnable(){
			public void run(){
				update_Price(dataSource, price);
			}
		});
		updatePriceThread.start();
	}
	public void deletePrice(final Price price) {
		Log.d(TAG_DEBUG,"deletePrice id="+price._id+" doctorId="+price.doctorId);
		final PricesDataSource dataSource = pricesDataSource;
		Thread deletePriceThread = new Thread(new Runnable(){
			public void run(){
				delete_Price(dataSource, price);
			}
		});
		deletePriceThread.start();
	}
	
	/**
	 * Runs on its own thread and reads straight from the data source, not from the cached page
	 * maps. The query and sort repeat once for each listener, so each listener gets its own list.
	 * Sorting is by elementId ignoring case, for example "b", "A", "c" becomes "A", "b", "c". A
	 * RemoteException from one listener ends the loop, so later listeners in that broadcast get
	 * nothing, and finishBroadcast still runs in the catch.
	 */
	private void get_Prices(PricesDataSource pricesDataSource, final long startPos, final long count, final String doctorId, final String type) {
		synchronized (mPricesListeners) {
		try {
			final int N = mPricesListeners.beginBroadcast();
			Log.d(TAG_DEBUG,"mPricesListeners N = "+N);
			for (int i=0; i<N; i++) {
				Log.d(TAG_DEBUG,"index="+i);
				ArrayList<Price> tempList = new ArrayList<Price>(pricesDataSource.getPartPrices(startPos, count, doctorId, type).values());
				IgnoreCaseComparator ic = new IgnoreCaseComparator();
				Collections.sort(tempList,ic);
				Log.e(TAG_DEBUG,"2!"+tempList.size());
				mPricesListeners.getBroadcastItem(i).onSortedPricesLoaded(tempList);
			}
			mPricesListeners.finishBroadcast();
		} catch (RemoteException e) {
			e.printStackTrace();
			mPricesListeners.finishBroadcast();
		}
		}
	}
	
	/**
	 * Passes straight through to the database lookup; no cached map is consulted.
	 */
	private void get_PriceFromListById(PricesDataSource pricesDataSource, final String id) {
		get_PriceByIdFromDB(pricesDataSource, id);
	}

	/**
	 * Looks the id up once per registered listener and hands each result to that listener.
	 */
	private void get_PriceByIdFromDB(PricesDataSource pricesDataSource, final String id) {
		synchronized (mPricesListeners) {
		try {
			final int N = mPricesListeners.beginBroadcast();
			Log.d(TAG_DEBUG,"mPricesListeners N = "+N);
			for (int i=0; i<N; i++) {
				Log.d(TAG_DEBUG,"index="+i);
				mPricesListeners.getBroadcastItem(i).onPriceLoaded(pricesDataSource.getPriceById(id));
			}
			mPricesListeners.finishBroadcast();
		} catch (RemoteException e) {
			e.printStackTrace();
			mPricesListeners.finishBroadcast();
		}
		}
	}
	
	/**
	 * Polls every 118 ms until both flags allow access, then writes between lockReadWrite and
	 * unlockReadWrite. After more than 300 failed checks, 301 in all, about 35.5 s of sleeping, it
	 * writes without taking the lock and still marks the data for refresh.
	 */
	private void add_Price(PricesDataSource pricesDataSource, Price price){
		boolean isNeedWait = true;
		int counter=0;
		while(isNeedWait){
			if (dataAccessControl.isReadable && dataAccessControl.isWritable){//true && true
				dataAccessControl.lockReadWrite();
				//----------------------------------------------------
				pricesDataSource.createPrice(price);
				dataAccessControl.refresh();//теперь будет хотеть синхронизировать
				//----------------------------------------------------
				dataAccessControl.unlockReadWrite();
				isNeedWait=false;
				Log.d(TAG_DEBUG,"added");
			}else{
				counter++;
				try{
					Thread.sleep(118);	//подождать, пока рассинхронизация/синхронизация закончится
				}catch (InterruptedException e){
					e.printStackTrace();
				}
				if (counter>300){//если ждет уже больше 300 циклов
					isNeedWait = false;
					pricesDataSource.createPrice(price);//РИСК
					dataAccessControl.refresh();
				}
			}
		}
	}
	/**
	 * Same wait pattern as add_Price with a 108 ms pause, so the unlocked write happens after
	 * about 301 × 108 = 32.5 s of sleeping.
	 */
	private void update_Price(PricesDataSource pricesDataSource, Price price){
		boolean isNeedWait = true;
		int counter=0;
		while(isNeedWait){
			if (dataAccessControl.isReadable && dataAccessControl.isWritable){//true && true
				dataAccessControl.lockReadWrite();
				//----------------------------------------------------
				pricesDataSource.updatePrice(price);
				dataAccessControl.refresh();
				//----------------------------------------------------
				dataAccessControl.unlockReadWrite();
				isNeedWait=false;
			}else{
				counter++;
				try{
					Thread.sleep(108);	//подождать, пока рассинхронизация/синхронизация закончится
				}catch (InterruptedException e){
					e.printStackTrace();
				}
				if (counter>300){//если ждет уже больше 300 циклов
					isNeedWait = false;
					pricesDataSource.updatePrice(price);//РИСК
					dataAccessControl.refresh();
				}
			}
		}
	}
	/**
	 * Same wait pattern with a 98 ms pause, about 29.5 s before the unlocked delete. Under the
	 * lock it also drops the price from the current page map, but the previous and next maps keep
	 * any copy until the next sync rebuilds them.
	 */
	private void delete_Price(PricesDataSource pricesDataSource, Price price){
		boolean isNeedWait = true;
		int counter=0;
		while(isNeedWait){
			if (dataAccessControl.isReadable && dataAccessControl.isWritable){//true && true
				dataAccessControl.lockReadWrite();
				//----------------------------------------------------
				pricesDataSource.deletePrice(price);
				// Only the current page is updated here; the other two maps are left as they are.
				mPricesMapNow.remove(price._id);
				dataAccessControl.refresh();
				//----------------------------------------------------
				dataAccessControl.unlockReadWrite();
				isNeedWait=false;
			}else{
				counter++;
				try{
					Thread.sleep(98);	//подождать, пока рассинхронизация/синхронизация закончится
				}catch (InterruptedException e){
					e.printStackTrace();
				}
				if (counter>300){//если ждет уже больше 300 циклов
					isNeedWait = false;
					pricesDataSource.deletePrice(price);//РИСК
					dataAccessControl.refresh();
				}
			}
		}
	}
	
	/**
	 * Does nothing unless DataAccessControl says a sync or refresh is needed; startSync is called
	 * before the worker starts so the control knows a sync is under way.
	 */
	private void sync(PricesDataSource pricesDataSource, final long startPos, final long count, final String doctorId, final String type){
		if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {
			//----------------------------------------------------
			dataAccessControl.startSync();
			//----------------------------------------------------
			Thread syncThread = new Thread(new PricesWorker(pricesDataSource, startPos, count, doctorId, type));
			syncThread.start();
			Log.d(TAG_DEBUG,"sync(startPos="+startPos+", count="+count+", doctorId="+doctorId+", type="+type+") thread started");
		}
	}
	
	/**
	 * Static so it holds no reference to the manager; it keeps the data source and window
	 * arguments it was given and writes into the shared static maps.
	 */
	private static final class PricesWorker implements Runnable {

		private final PricesDataSource pricesDataSource;
		private long startPos;
		private long count;
		private String doctorId;
		private String type;

		public PricesWorker(PricesDataSource pricesDataSource, long startPos, long count, String doctorId, String type) {
			super();
			this.pricesDataSource = pricesDataSource;
			this.startPos = startPos;
			this.count = count;
			this.doctorId = doctorId;
			this.type = type;
		}
		
		/**
		 * Waits only for isWritable, unlike the write methods, which also need isReadable.
		 */
		public void run() {
			boolean isNeedWait = true;
			int counter=0;
			
			while(isNeedWait){
				if (!dataAccessControl.isWritable) {
					Log.d(TAG_DEBUG,"isNOTWritable");
					counter++;
					try{
						Log.e(TAG_DEBUG, "PricesWorker WAITED");
						Thread.sleep(104);	//ждать пока другой поток запишет
					}catch (InterruptedException e){
						e.printStackTrace();
					}
					// Gives up after 91 checks, about 9.5 s at 104 ms each, and reports failedSync
					// without touching the maps.
					if (counter>90){//если ждет уже больше 90 циклов
						isNeedWait = false;
						Log.e(TAG_DEBUG, "PricesWorker PRICES LIST NOT CREATED");
						dataAccessControl.failedSync();
					}
				}else{
					Log.d(TAG_DEBUG,"isWritable");
					dataAccessControl.lockReadWrite();
					//----------------------------------------------------
					long startPos = this.startPos;
					long count = this.count;
					String doctorId = this.doctorId;
					String type = this.type;
					//----------------------------------------------------
					mPricesCount = pricesDataSource.getPricesListSize(doctorId);
					// A nonzero start must lie inside the total count; a start at or past the
					// total ends in failedSync and leaves the maps as they were.
					if(startPos!=0){
						Log.d(TAG_DEBUG,"else1 START POS>0");
						if (startPos<mPricesCount){//startPos больше нуля И startPos меньше числа цен
							Log.d(TAG_DEBUG,"START_POS - OK");
							// A pending refresh discards the cached pages, since they may hold
							// stale data, and reloads all three around startPos.
							if(dataAccessControl.isNeedRefresh){
								Log.d(TAG_DEBUG,"needRefresh");
								mPricesMapPrev.clear();
								mPricesMapNow.clear();
								mPricesMapNext.clear();
								mPricesPrevN = startPos-count;
								mPricesNowN = startPos;
								mPricesNextN = startPos+count;
								mPricesMapPrev.putAll(pricesDataSource.getPartPrices(mPricesPrevN, count, doctorId, type));
								mPricesMapNow.putAll(pricesDataSource.getPartPrices(mPricesNowN, count, doctorId, type));
								mPricesMapNext.putAll(pricesDataSource.getPartPrices(mPricesNextN, count, doctorId, type));
								//теперь синхронизировано
								dataAccessControl.refreshed();
								Log.d(TAG_DEBUG,"LIST CREATED!!!<SYNC needRefresh> <S Prev>="+mPricesPrevN+"<S Now>="+mPricesNowN+"<S Next>="+mPricesNextN);
							}else{
								Log.d(TAG_DEBUG,"noNeedRefresh");
								// Moving back reuses two cached pages and fetches only one. With
								// count 200 and pages at 200, 400 and 600, a request for 200 gives
								// next 400, now 200 and a newly read prev at 0.
								if(startPos==mPricesPrevN){//user pressed "Prev"
									Log.d(TAG_DEBUG,"move previous to now");
									mPricesMapNext.clear();
									mPricesNextN = mPricesNowN;
									mPricesMapNext.putAll(mPricesMapNow);
									mPricesMapNow.clear();
									mPricesNowN = mPricesPrevN;
									mPricesMapNow.putAll(mPricesMapPrev);
									mPricesMapPrev.clear();
									mPricesPrevN = startPos-count;
									mPricesMapPrev.putAll(pricesDataSource.getPartPrices(mPricesPrevN, count, doctorId, type));
								}else if(startPos==mPricesNextN){//user pressed "Next"
									Log.d(TAG_DEBUG,"move next to now");
									mPricesMapPrev.clear();
									mPricesPrevN = mPricesNowN;
									mPricesMapPrev.putAll(mPricesMapNow);
									mPricesMapNow.clear();
									mPricesNowN = mPricesNextN;
									mPricesMapNow.putAll(mPricesMapNext);
									mPricesMapNext.clear();
									mPricesNextN = startPos+count;
									mPricesMapNext.putAll(pricesDataSource.getPartPrices(mPricesNextN, count, doctorId, type));
								}else{
									// startPos is neither previous nor next: build all lists anew
									Log.d(TAG_DEBUG,"create new lists");
									mPricesMapPrev.clear();
									mPricesMapNow.clear();
									mPricesMapNext.clear();
									mPricesPrevN = startPos-count;
									mPricesNowN = startPos;
									mPricesNextN = startPos+count;
									mPricesMapPrev.putAll(pricesDataSource.getPartPrices(mPricesPrevN, count, doctorId, type));
									mPricesMapNow.putAll(pricesDataSource.getPartPrices(mPricesNowN, count, doctorId, type));
									mPricesMapNext.putAll(pricesDataSource.getPartPrices(mPricesNextN, count, doctorId, type));
								}
							}
							// Every path through a valid nonzero start clears the refresh flag,
							// releases the lock and finishes the sync before the loop ends.
							dataAccessControl.refreshed();
							dataAccessControl.unlockReadWrite();
							dataAccessControl.finishSync();
							isNeedWait = false;
						} else {
							Log.d(TAG_DEBUG,"INCORRECT START_POS>COUNT!!");
							dataAccessControl.failedSync();
							isNeedWait = false;
						}
					}else{// startPos == 0
						Log.d(TAG_DEBUG,"if1 START POS=0");
						mPricesMapPrev.clear();
						mPricesMapNow.clear();
						mPricesMapNext.clear();
						mPricesPrevN = -1;
						mPricesNowN = startPos;
						mPricesNextN = startPos+count;
						mPricesMapNow.putAll(pricesDataSource.getPartPrices(mPricesNowN, count, doctorId, type));
						mPricesMapNext.putAll(pricesDataSource.getPartPrices(mPricesNextN, count, doctorId, type));
						//теперь синхронизировано
						dataAccessControl.refreshed();
						dataAccessControl.unlockReadWrite();
						dataAccessControl.finishSync();
						Log.d(TAG_DEBUG,"PRICES LIST CREATED");
						isNeedWait = false;
					}
				}
			}
			// Logs the shared state after the loop, including after a failed sync.
			Log.e(TAG_DEBUG, "PricesWorker PRICES Count="+mPricesCount);
			Log.e(TAG_DEBUG, "Prev = "+mPricesMapPrev.size()+" Now = "+mPricesMapNow.size()+" Next = "+mPricesMapNext.size());	
		}
		
	}
	
	/**
	 * Orders prices by elementId without regard to case; a price with a null elementId on the left
	 * would make compareToIgnoreCase throw a NullPointerException during sorting.
	 */
	private class IgnoreCaseComparator implements Comparator<Price>{
	    public int compare(Price strA, Price strB){
	         return (strA.elementId.compareToIgnoreCase(strB.elementId));
	    }
	}
	
}
