/*
 * Serves technician records to remote listeners from three cached pages of the data source
 * (previous, current and next window) and forwards add, update and delete calls to the data
 * source. Each public request starts its own thread, which polls the shared DataAccessControl
 * flags, sleeping between passes, until the cache may be read or written, then brackets its work
 * with lockReadWrite and unlockReadWrite. Pages are loaded by a TechniciansWorker thread started
 * through sync, which reads the total count and fills or slides the windows held in static maps.
 * Results go out as callbacks through a RemoteCallbackList, and reads that wait too long give up
 * with an empty list or a direct data source query.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.service.TechnicianListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Cache fields are static, so every instance shares one set of windows, one data source and one
 * access control, and each constructor call replaces the latter two; only the listener list
 * belongs to the instance.
 */
public class TechniciansManager {
	private final static String TAG_DEBUG = "AppCore.service.managers.TechniciansManager";
	public final static String GET_TECHNICIAN = "AppCore.service.managers.TechniciansManagerGetTechnician";
	/**
	 * Bundle key under which get_Technicians puts the id-to-technician map of the matched window
	 * for onTechniciansLoaded.
	 */
	public final static String GET_TECHNICIANS = "AppCore.service.managers.TechniciansManagerAllTechnicians";
	// Data Sources
	private static TechniciansDataSource techniciansDataSource;
	private static DataAccessControl dataAccessControl;
	// Data Sets
	private static HashMap<String, Technician> mTechniciansMapPrev = new HashMap<String, Technician>();
	private static HashMap<String, Technician> mTechniciansMapNow = new HashMap<String, Technician>();
	private static HashMap<String, Technician> mTechniciansMapNext = new HashMap<String, Technician>();
	/**
	 * Stays -1 until a worker stores the total from getTechniciansListSize; while it is -1,
	 * get_Technicians treats every non-negative startPos as invalid, since startPos < -1 fails.
	 */
	private static long mTechniciansCount = -1;
	private static long mTechniciansPrevN = -1;
	private static long mTechniciansNowN = -1;
	private static long mTechniciansNextN = -1;
	// Listeners
	private final RemoteCallbackList<TechnicianListener> mTechniciansListeners = new RemoteCallbackList<TechnicianListener>();
	
	/**
	 * Asks for the first window, 200 records from position 0; sync starts a worker only when the
	 * access control reports that a sync or refresh is due.
	 */
	public TechniciansManager(Context context) {
		TechniciansManager.techniciansDataSource = TechniciansDataSource.getInstance();
		TechniciansManager.dataAccessControl = new DataAccessControl();
		this.sync(techniciansDataSource, 0, 200);
	}
	
	/**
	 * Only the shared data source reference is cleared; threads already started keep the reference
	 * they captured, while requests made afterwards capture null.
	 */
	public void close() {
		TechniciansManager.techniciansDataSource = null;
		Log.d(TAG_DEBUG,"CLOSE");
	}
	
	public void setTechnicianListener(TechnicianListener technicianListener) {
		if (technicianListener != null) {
			mTechniciansListeners.register(technicianListener);
			Log.d(TAG_DEBUG, "setTechnicianListener(//)2");
		}
	}
	
	public void unsetTechnicianListener(TechnicianListener technicianListener) {
		if (technicianListener != null) {
			mTechniciansListeners.unregister(technicianListener);
			Log.d(TAG_DEBUG, "unsetTechnicianListener(//)2");
		}
	}
		
	/**
	 * Each request copies the static data source into a final local before starting its thread, so
	 * that thread keeps working with that reference even if close() or another constructor
	 * replaces it later.
	 */
	public void getTechnicians(final long startPos, final long count) {
		Log.d(TAG_DEBUG, "getTechnicians(startPos=" + startPos + ", count="+ count +")");
		final TechniciansDataSource dataSource = techniciansDataSource;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				get_Technicians(dataSource, startPos, count);
			}
		});
		thread.start();
	}
	
	/**
	 * Returns nothing; the result arrives later through onTechnicianLoaded on every registered
	 * listener.
	 */
	public void getTechnician(final String id) {
		Log.d(TAG_DEBUG, "getTechnicianFromListById("+ id +")");
		final TechniciansDataSource dataSource = techniciansDataSource;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				get_TechnicianFromListById(dataSource, id);
			}
		});
		thread.start();
	}
	
	public void addTechnician(final Technician technician) {
		// A null technician fails here on the caller's thread, since soname is read for the log;
		// no callback reports the outcome of the write.
		Log.d(TAG_DEBUG, "addTechnician soname="+ technician.soname);
		final TechniciansDataSource dataSource = techniciansDataSource;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				add_Technician(dataSource, technician);
			}
		});
		thread.start();
	}

	public void updateTechnician(final Technician technician) {
		Log.d(TAG_DEBUG, "updateTechnician id=" + technician._id
				+ " soname=" + technician.soname);
		final TechniciansDataSource dataSource = techniciansDataSource;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				update_Technician(dataSource, technician);		
			}
		});
		thread.start();
	}
	
	public void deleteTechnician(final Technician technician) {
		Log.d(TAG_DEBUG, "deleteTechnician id=" + technician._id
				+ " soname=" + technician.soname);
		final TechniciansDataSource dataSource = techniciansDataSource;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				delete_Technician(dataSource, technician);
			}
		});
		thread.start();
	}
	
	/**
	 * Loops until it has sent a reply: it waits while a sync or refresh is pending, then under the
	 * lock serves the window whose start equals startPos, asking a worker to slide or rebuild the
	 * windows when needed. One counter is shared by all waiting branches, so passes spent in one
	 * branch count toward the limits of the others.
	 */
	private void get_Technicians(TechniciansDataSource techniciansDataSource, long startPos, long count) {
		boolean isNeedWait = true;
		int counter = 0;
		while (isNeedWait) {	
			// While a load is pending, each pass sleeps 41 ms and calls sync, which starts a
			// worker only if the flags still ask for one; after 321 such passes, about 13 seconds,
			// listeners get an empty sorted list.
			if (dataAccessControl.isNeedRefresh == true
					|| dataAccessControl.isNeedSync == true) {
				Log.d(TAG_DEBUG, "needRefresh or sync");
				counter++;
				try {
					Thread.sleep(37+4);
					sync(techniciansDataSource, startPos, count);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (counter > 80*4) {
					isNeedWait = false;
					Log.d(TAG_DEBUG, "SYNC NOT EXECUTED");
					synchronized (mTechniciansListeners) {
					try {
						{
							int N = mTechniciansListeners.beginBroadcast();
							Log.d(TAG_DEBUG, "mTechniciansListeners N = " + N);
							for (int i = 0; i < N; i++) {
								ArrayList<Technician> sortedTechniciansList = new ArrayList<Technician>();
								mTechniciansListeners.getBroadcastItem(i).onSortedTechniciansLoaded(sortedTechniciansList);
							}
							mTechniciansListeners.finishBroadcast();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
						mTechniciansListeners.finishBroadcast();
					}
					}
				}
			} else {
				Log.d(TAG_DEBUG, "noNeedRefresh & sync");
				if (dataAccessControl.isReadable == true) {
					Log.d(TAG_DEBUG, "READABLE");
					// Start reading
					dataAccessControl.lockReadWrite();
					// startPos must fall before the total count; with 450 records, for example,
					// startPos 400 passes and 600 goes to the invalid branch below.
					if (startPos < mTechniciansCount) {
						Log.d(TAG_DEBUG, "startPos = OK");
						boolean dataOK = false;
						HashMap<String, Technician> technicianList = new HashMap<String, Technician>();
						// A hit on the previous window is served at once, then refresh and sync
						// start a worker that, given this startPos, can make that window the
						// current one and load a new one before it; unlockReadWrite comes before
						// sync because the worker calls lockReadWrite on the same access control.
						if (startPos == mTechniciansPrevN) {
							Log.d(TAG_DEBUG,"startPos == mTechniciansPrevN");
							// Start SYNC 4 background
							technicianList.putAll(mTechniciansMapPrev);
							dataAccessControl.refresh();
							dataAccessControl.unlockReadWrite();
							sync(techniciansDataSource, startPos, count);
							dataOK = true;
						} else {
							// The current window is served as it is and nothing else is triggered.
							if (startPos == mTechniciansNowN) {
								Log.d(TAG_DEBUG,"startPos == mTechniciansNowN");
								technicianList.putAll(mTechniciansMapNow);
								dataAccessControl.unlockReadWrite();
								dataOK = true;
							} else {
								// A hit on the next window is the mirror of the previous-window
								// case: served at once, then a worker is started with this
								// startPos.
								if (startPos == mTechniciansNextN) {
									Log.d(TAG_DEBUG,"startPos == mTechniciansNextN");
									technicianList.putAll(mTechniciansMapNext);
									dataAccessControl.refresh();
									dataAccessControl.unlockReadWrite();
									// Start SYNC 4 background
									sync(techniciansDataSource, startPos, count);
									dataOK = true;
								} else {
									// A miss starts a worker to build windows around startPos and
									// sleeps 121 ms before checking again; counter passing 100
									// here, about 12 seconds if no other branch ran, ends the
									// request with an empty sorted list.
									Log.d(TAG_DEBUG,"startPOS NOT IN WORK LISTS - SYNC!");
									dataAccessControl.refresh();
									dataAccessControl.unlockReadWrite();
									sync(techniciansDataSource, startPos, count);
									try {
										Thread.sleep(121);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									counter++;
									if (counter > 100) {
										isNeedWait = false;
										Log.d(TAG_DEBUG,"SYNC WITH NEW START POS FAILED");
										synchronized (mTechniciansListeners) {
										int n = mTechniciansListeners.beginBroadcast();
										try {
											for (int i = 0; i < n; i++) {
												mTechniciansListeners.getBroadcastItem(i).onSortedTechniciansLoaded(new ArrayList<Technician>());
											}
										} catch (RemoteException e) {
											e.printStackTrace();
										} finally {
											mTechniciansListeners.finishBroadcast();
										}
										}
									}
								}
							}
						}
						// Each listener gets the unsorted map in a Bundle through
						// onTechniciansLoaded, then a list of the same records ordered by soname
						// followed by name, ignoring case, through onSortedTechniciansLoaded; the
						// list is built and sorted again for each listener.
						if (dataOK == true) {
							Log.d(TAG_DEBUG, "READY FOR SEND");
							// Send data
							synchronized (mTechniciansListeners) {
							try {
								int N = mTechniciansListeners.beginBroadcast();
								Log.d(TAG_DEBUG, "mTechniciansListeners N = " + N);
								for (int i = 0; i < N; i++) {
									Log.d(TAG_DEBUG, "index=" + i);
									Bundle dataBundle = new Bundle();
									// Setting Technician's class loader lets the Bundle resolve
									// Technician objects in the map when it is read.
									dataBundle.setClassLoader(Technician.class.getClassLoader());
									dataBundle.putSerializable(GET_TECHNICIANS, technicianList);
									mTechniciansListeners.getBroadcastItem(i).onTechniciansLoaded(dataBundle);
									// Sort
									ArrayList<Technician> strList = new ArrayList<Technician>(technicianList.values());
									IgnoreCaseComparator icc = new IgnoreCaseComparator();
									Collections.sort(strList, icc);
									Log.e(TAG_DEBUG, "2!" + strList.size());
									mTechniciansListeners.getBroadcastItem(i).onSortedTechniciansLoaded(strList);
								}
								mTechniciansListeners.finishBroadcast();
								isNeedWait = false;
							} catch (RemoteException e) {
								e.printStackTrace();
								mTechniciansListeners.finishBroadcast();
							}							
							}
						}
						// End of reading
					} else {
						// startPos at or past the total count, or any startPos while the count is
						// still -1, ends the request with an empty sorted list; the lock taken
						// above is released on both the normal and the exception path.
						Log.d(TAG_DEBUG, "startPos INVALID!");
						synchronized (mTechniciansListeners) {
						try {
							int N = mTechniciansListeners.beginBroadcast();
							Log.d(TAG_DEBUG, "mTechniciansListeners N = " + N);
							for (int i = 0; i < N; i++) {
								ArrayList<Technician> sortedTechniciansList = new ArrayList<Technician>();
								mTechniciansListeners.getBroadcastItem(i).onSortedTechniciansLoaded(sortedTechniciansList);
							}
							mTechniciansListeners.finishBroadcast();
							dataAccessControl.unlockReadWrite();
							isNeedWait = false;
						} catch (RemoteException e) {
							e.printStackTrace();
							mTechniciansListeners.finishBroadcast();
							isNeedWait = false;
							dataAccessControl.unlockReadWrite();
						}
						}
					}
				} else {
					// The cache can't be read yet: passes of 31 ms, and after 401 of them, about
					// 12 seconds, the request gives up with an empty sorted list.
					Log.d(TAG_DEBUG, "NOT READABLE");
					counter++;
					try {
						Thread.sleep(31);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (counter > 100*4) {
						isNeedWait = false;
						Log.d(TAG_DEBUG, "NOT READABLE - LOCKED");
						synchronized (mTechniciansListeners) {
						try {
							int N = mTechniciansListeners.beginBroadcast();
							Log.d(TAG_DEBUG, "mTechniciansListeners N = " + N);
							for (int i = 0; i < N; i++) {
								Log.d(TAG_DEBUG, "index=" + i);
								ArrayList<Technician> sortedTechniciansList = new ArrayList<Technician>();
								mTechniciansListeners.getBroadcastItem(i).onSortedTechniciansLoaded(sortedTechniciansList);
							}
							mTechniciansListeners.finishBroadcast();
						} catch (RemoteException e) {
							e.printStackTrace();
							mTechniciansListeners.finishBroadcast();
						}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Finds one technician by id, waiting like get_Technicians, but checks all three windows
	 * instead of matching a start position, and falls back to a direct data source query when the
	 * id isn't cached or the wait runs out.
	 */
	private void get_TechnicianFromListById(TechniciansDataSource techniciansDataSource, String id) {
		boolean isNeedWait = true;
		int counter = 0;
		while (isNeedWait) {
			// A pending load triggers sync of the current window, 200 records from
			// mTechniciansNowN; after 321 passes of 43 ms, about 14 seconds, the data source is
			// queried directly.
			if (dataAccessControl.isNeedRefresh == true
					|| dataAccessControl.isNeedSync == true) {
				counter++;
				try {
					Thread.sleep(39+4);
					sync(techniciansDataSource, mTechniciansNowN, 200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (counter > 80*4) {
					isNeedWait = false;
					// SEARCH IN DATA BASE
					get_TechnicianByIdFromDB(techniciansDataSource, id);
				}
			} else {
				if (dataAccessControl.isReadable == true) {
					// Start reading
					dataAccessControl.lockReadWrite();
					Technician technician = null;
					// Lookup order is current, previous, next; the first map holding the id wins.
					if (mTechniciansMapNow.get(id) != null) {
						technician = mTechniciansMapNow.get(id);
					} else {
						if (mTechniciansMapPrev.get(id) != null) {
							technician = mTechniciansMapPrev.get(id);
						} else {
							if (mTechniciansMapNext.get(id) != null) {
								technician = mTechniciansMapNext.get(id);
							} else {
								// The lock is released before the direct query, which runs without
								// it, and the return ends the loop.
								dataAccessControl.unlockReadWrite();
								// ENDS SEARCH!
								get_TechnicianByIdFromDB(techniciansDataSource, id);
								Log.d(TAG_DEBUG, "start search on DB");
								return;
							}
						}
					}
					// The unlock sits in finally so it happens whether or not a listener call
					// throws.
					synchronized (mTechniciansListeners) {
					try {
						// Send data
						int N = mTechniciansListeners.beginBroadcast();
						Log.d(TAG_DEBUG, "mTechniciansListeners N = " + N);
						for (int i = 0; i < N; i++) {
							Log.d(TAG_DEBUG, "index=" + i);
							mTechniciansListeners.getBroadcastItem(i).onTechnicianLoaded(technician);
						}
						mTechniciansListeners.finishBroadcast();
					} catch (RemoteException e) {
						e.printStackTrace();
						mTechniciansListeners.finishBroadcast();
					} finally {
						// End of reading
						dataAccessControl.unlockReadWrite();
						isNeedWait = false;
					}
					}
				} else {
					// The cache can't be read yet: after 401 passes of 33 ms, about 13 seconds,
					// the data source is queried directly.
					counter++;
					try {
						Thread.sleep(33);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (counter > 100*4) {
						isNeedWait = false;
						// SEARCH IN DATA BASE
						get_TechnicianByIdFromDB(techniciansDataSource, id);
					}
				}
			}
		}
	}
	
	/**
	 * Calls getTechnicianById once per listener inside the broadcast, so N listeners mean N data
	 * source queries; no access control lock is taken here.
	 */
	private void get_TechnicianByIdFromDB(TechniciansDataSource techniciansDataSource, String id) {
		synchronized (mTechniciansListeners) {
		try {
			int N = mTechniciansListeners.beginBroadcast();
			Log.d(TAG_DEBUG, "mTechniciansListeners N = " + N);
			for (int i = 0; i < N; i++) {
				Log.d(TAG_DEBUG, "index=" + i);
				mTechniciansListeners.getBroadcastItem(i).onTechnicianLoaded(techniciansDataSource.getTechnicianById(id));
			}
			mTechniciansListeners.finishBroadcast();
		} catch (RemoteException e) {
			e.printStackTrace();
			mTechniciansListeners.finishBroadcast();
		}
		}
	}
	
	/**
	 * Waits until the cache is both readable and writable, then creates the record under the lock
	 * and calls refresh on the access control. After 301 failed passes of 118 ms, about 35
	 * seconds, it writes anyway without taking the lock.
	 */
	private void add_Technician(TechniciansDataSource techniciansDataSource, Technician technician) {
		boolean isNeedWait = true;
		int counter = 0;
		while (isNeedWait) {
			if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
				dataAccessControl.lockReadWrite();
				techniciansDataSource.createTechnician(technician);
				dataAccessControl.refresh();
				dataAccessControl.unlockReadWrite();
				isNeedWait = false;
				Log.d(TAG_DEBUG, "added");	
			} else {
				counter++;
				try {
					Thread.sleep(114+4);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (counter > 75*4) {
					isNeedWait = false;
					techniciansDataSource.createTechnician(technician);
					dataAccessControl.refresh();
				}
			}
		}
	}
	
	/**
	 * Same pattern as add_Technician with 108 ms passes, so the unlocked fallback write comes
	 * after about 33 seconds.
	 */
	private void update_Technician(TechniciansDataSource techniciansDataSource, Technician technician) {
		boolean isNeedWait = true;
		int counter = 0;
		while (isNeedWait) {
			if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
				dataAccessControl.lockReadWrite();
				techniciansDataSource.updateTechnician(technician);
				dataAccessControl.refresh();
				dataAccessControl.unlockReadWrite();				
				isNeedWait = false;
			} else {
				counter++;
				try {
					Thread.sleep(99+9);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (counter > 75*4) {
					isNeedWait = false;
					techniciansDataSource.updateTechnician(technician);
					dataAccessControl.refresh();
				}
			}
		}
	}
	
	/**
	 * Same pattern with 98 ms passes, about 29 seconds before the unlocked fallback. On the locked
	 * path the id is also dropped from the current window at once; the previous and next windows,
	 * and the timeout path, leave the maps untouched.
	 */
	private void delete_Technician(TechniciansDataSource techniciansDataSource, Technician technician) {
		boolean isNeedWait = true;
		int counter = 0;
		while (isNeedWait) {
			if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
				dataAccessControl.lockReadWrite();
				techniciansDataSource.deleteTechnician(technician);
				mTechniciansMapNow.remove(technician._id);
				dataAccessControl.refresh();
				dataAccessControl.unlockReadWrite();
				isNeedWait = false;
			} else {
				counter++;
				try {
					Thread.sleep(85+13);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (counter > 75*4) {
					isNeedWait = false;
					techniciansDataSource.deleteTechnician(technician);
					dataAccessControl.refresh();
				}
			}
		}
	}
	
	/**
	 * Runs on its own thread to load windows of count records around startPos into the static
	 * maps, reading the total count first; it reports the outcome through finishSync or failedSync
	 * on the shared access control.
	 */
	private static final class TechniciansWorker implements Runnable {
		private final TechniciansDataSource techniciansDataSource;
		private long startPos;
		private long count;
		
		public TechniciansWorker(TechniciansDataSource techniciansDataSource, long startPos, long count) {
			super();
			this.techniciansDataSource = techniciansDataSource;
			this.startPos = startPos;
			this.count = count;
		}
		
		@Override
		public void run() {	
			boolean isNeedWait = true;
			int counter = 0;
			while (isNeedWait) {
				// Waits for the cache to become writable in passes of 104 ms; after 91 passes,
				// about 9.5 seconds, it calls failedSync without having taken the lock.
				if (TechniciansManager.dataAccessControl.isWritable == false) {
					Log.d(TAG_DEBUG, "isNOTWritable");
					counter++;
					// NET TECHNICIAN LISTA ESCHE NE SOZDAN
					try {
						Log.e(TAG_DEBUG, "TechniciansWorker WAITED");
						Thread.sleep(101+3);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if (counter > 30*3) {
						isNeedWait = false;
						Log.e(TAG_DEBUG, "TechniciansWorker TECHNICIAN LIST NOT CREATED");
						TechniciansManager.dataAccessControl.failedSync();
					}
				} else {				
					Log.d(TAG_DEBUG, "isWritable");
					// Lock DataSource
					TechniciansManager.dataAccessControl.lockReadWrite();
					// Get technicians count
					TechniciansManager.mTechniciansCount = techniciansDataSource.getTechniciansListSize();
					// A non-zero start is checked against the total and then either rebuilds all
					// windows or slides them by one page.
					if (startPos != 0) {
						Log.d(TAG_DEBUG, "else1 START POS>0");
						// If POS path exist
						if (startPos < TechniciansManager.mTechniciansCount) {				
							Log.d(TAG_DEBUG, "START_POS - OK");
							if (TechniciansManager.dataAccessControl.isNeedRefresh == true) {
								Log.d(TAG_DEBUG, "needRefresh");
								// If application needs to REFRESH it's local data
								TechniciansManager.mTechniciansMapPrev.clear();
								TechniciansManager.mTechniciansMapNow.clear();
								TechniciansManager.mTechniciansMapNext.clear();
								// Windows are placed one page apart: startPos 400 with count 200
								// gives prev 200, now 400, next 600; prev goes negative whenever
								// startPos < count, e.g. startPos 100 gives -100.
								TechniciansManager.mTechniciansPrevN = startPos - count;
								TechniciansManager.mTechniciansNowN = startPos;
								TechniciansManager.mTechniciansNextN = startPos + count;
								TechniciansManager.mTechniciansMapPrev.putAll(techniciansDataSource.getPartTechnicians(TechniciansManager.mTechniciansPrevN, count));
								TechniciansManager.mTechniciansMapNow.putAll(techniciansDataSource.getPartTechnicians(TechniciansManager.mTechniciansNowN, count));
								TechniciansManager.mTechniciansMapNext.putAll(techniciansDataSource.getPartTechnicians(TechniciansManager.mTechniciansNextN, count));
								TechniciansManager.dataAccessControl.refreshed();
								Log.d(TAG_DEBUG, "LIST CREATED!!!" 
										+ "<SYNC needRefresh> <S Prev>=" + TechniciansManager.mTechniciansPrevN 
										+ "<S Now>=" + TechniciansManager.mTechniciansNowN 
										+ "<S Next>=" + TechniciansManager.mTechniciansNextN);
							} else {
								Log.d(TAG_DEBUG, "noNeedRefresh");
								// Moving back one page reuses the two maps already loaded, so only
								// the new previous page is read from the data source: windows
								// 200/400/600 with startPos 200 become 0/200/400.
								if (startPos == TechniciansManager.mTechniciansPrevN) {
									Log.d(TAG_DEBUG, "move previous to now");
									// Replace Next to Now
									TechniciansManager.mTechniciansMapNext.clear();
									TechniciansManager.mTechniciansNextN = TechniciansManager.mTechniciansNowN;
									TechniciansManager.mTechniciansMapNext.putAll(TechniciansManager.mTechniciansMapNow);
									// Replace Now to Prev
									TechniciansManager.mTechniciansMapNow.clear();
									TechniciansManager.mTechniciansNowN = TechniciansManager.mTechniciansPrevN;
									TechniciansManager.mTechniciansMapNow.putAll(TechniciansManager.mTechniciansMapPrev);
									// Set new Prev
									TechniciansManager.mTechniciansMapPrev.clear();
									TechniciansManager.mTechniciansPrevN = startPos - count;
									TechniciansManager.mTechniciansMapPrev.putAll(techniciansDataSource.getPartTechnicians(TechniciansManager.mTechniciansPrevN, count));
								} else {
									// Moving forward is the mirror case: windows 200/400/600 with
									// startPos 600 become 400/600/800, reading only the page at
									// 800.
									if (startPos == TechniciansManager.mTechniciansNextN) {
										Log.d(TAG_DEBUG, "move next to now");
										// Replace Prev to Now
										TechniciansManager.mTechniciansMapPrev.clear();
										TechniciansManager.mTechniciansPrevN = TechniciansManager.mTechniciansNowN;
										TechniciansManager.mTechniciansMapPrev.putAll(TechniciansManager.mTechniciansMapNow);
										// Replace Now to Next
										TechniciansManager.mTechniciansMapNow.clear();
										TechniciansManager.mTechniciansNowN = TechniciansManager.mTechniciansNextN;
										TechniciansManager.mTechniciansMapNow.putAll(TechniciansManager.mTechniciansMapNext);
										// Set new Next
										TechniciansManager.mTechniciansMapNext.clear();
										TechniciansManager.mTechniciansNextN = startPos + count;
										TechniciansManager.mTechniciansMapNext.putAll(techniciansDataSource.getPartTechnicians(TechniciansManager.mTechniciansNextN, count));
									} else {
										// Any other start rebuilds all three maps with three reads
										// from the data source.
										Log.d(TAG_DEBUG, "create new lists");
										TechniciansManager.mTechniciansMapPrev.clear();
										TechniciansManager.mTechniciansMapNow.clear();
										TechniciansManager.mTechniciansMapNext.clear();
										TechniciansManager.mTechniciansPrevN = startPos - count;
										TechniciansManager.mTechniciansNowN = startPos;
										TechniciansManager.mTechniciansNextN = startPos + count;
										TechniciansManager.mTechniciansMapPrev.putAll(techniciansDataSource.getPartTechnicians(TechniciansManager.mTechniciansPrevN, count));
										TechniciansManager.mTechniciansMapNow.putAll(techniciansDataSource.getPartTechnicians(TechniciansManager.mTechniciansNowN, count));
										TechniciansManager.mTechniciansMapNext.putAll(techniciansDataSource.getPartTechnicians(TechniciansManager.mTechniciansNextN, count));
									}
								}
							}
							TechniciansManager.dataAccessControl.refreshed();
							// unLock DataSource
							TechniciansManager.dataAccessControl.unlockReadWrite();
							TechniciansManager.dataAccessControl.finishSync();
						} else {
							// startPos at or past the total releases the lock and reports
							// failedSync, leaving the windows as they were.
							Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");
							TechniciansManager.dataAccessControl.unlockReadWrite();
							TechniciansManager.dataAccessControl.failedSync();
						}
						isNeedWait = false;
					} else {
						// Start 0 skips the count check and has no previous page, so PrevN is -1
						// and that map stays empty; only the current page at 0 and the next page
						// at count are read.
						Log.d(TAG_DEBUG, "if1 START POS=0");
						TechniciansManager.mTechniciansMapPrev.clear();
						TechniciansManager.mTechniciansMapNow.clear();
						TechniciansManager.mTechniciansMapNext.clear();
						TechniciansManager.mTechniciansPrevN = -1;
						TechniciansManager.mTechniciansNowN = 0;
						TechniciansManager.mTechniciansNextN = count;
						TechniciansManager.mTechniciansMapNow.putAll(techniciansDataSource.getPartTechnicians(TechniciansManager.mTechniciansNowN, count));
						TechniciansManager.mTechniciansMapNext.putAll(techniciansDataSource.getPartTechnicians(TechniciansManager.mTechniciansNextN, count));
						TechniciansManager.dataAccessControl.refreshed();
						// unLock DataSource
						TechniciansManager.dataAccessControl.unlockReadWrite();
						TechniciansManager.dataAccessControl.finishSync();					
						Log.d(TAG_DEBUG, "TECHNICIAN LIST CREATED");
						isNeedWait = false;
					}
				}
			}
			Log.e(TAG_DEBUG, "TechniciansWorker TECHNICIANS Count=" + TechniciansManager.mTechniciansCount);
			Log.e(TAG_DEBUG, "Prev = " + TechniciansManager.mTechniciansMapPrev.size() + " Now = " + TechniciansManager.mTechniciansMapNow.size() + " Next = " + TechniciansManager.mTechniciansMapNext.size());
		}
	}
	
	/**
	 * Calls startSync on the caller's thread before the worker starts, and does nothing when
	 * neither isNeedSync nor isNeedRefresh is set.
	 */
	private void sync(TechniciansDataSource techniciansDataSource, long startPos, long count) {
		if (dataAccessControl.isNeedSync == true
				|| dataAccessControl.isNeedRefresh == true) {
			// Start Sync 4 background
			dataAccessControl.startSync();		
			Thread worker = new Thread(new TechniciansWorker(techniciansDataSource, startPos, count));
			worker.start();
			Log.d(TAG_DEBUG, "sync(startPos=" + startPos + ", count=" + count + ") thread started");
		}
	}
	
	/**
	 * Compares soname and name joined with no separator, ignoring case, so soname "Ab" with name
	 * "c" ties with "A" and "bc"; a null part joins as the text "null".
	 */
	private class IgnoreCaseComparator implements Comparator<Technician> {
	    @Override
	    public int compare(Technician str1, Technician str2) {
	        return (str1.soname + str1.name).compareToIgnoreCase(str2.soname + str2.name);
	    }
	}
}
