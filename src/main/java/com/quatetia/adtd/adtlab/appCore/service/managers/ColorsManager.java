/*
 * Keeps a cache of colors from ColorsDataSource in three windows: a previous, a current and a next
 * page, each a map keyed by id with its own start position. It answers page requests, single-color
 * lookups and edits, and each public request runs on its own background thread. That thread polls
 * the DataAccessControl flags until access is allowed, then locks, works on the shared static maps
 * and unlocks. Results go back to the registered ColorListener callbacks through
 * RemoteCallbackList broadcasts. sync starts a ColorsWorker thread, which reloads or shifts the
 * windows only when a sync or refresh is flagged.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Color;
import com.quatetia.adtd.adtlab.appCore.service.ColorListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ColorsManager {

	private static final String TAG_DEBUG = "AppCore.service.managers.ColorsManager";

	public final static String GET_COLOR = "AppCore.service.managers.ColorsManagerGetColor";
	/**
	 * Bundle key under which onColorsLoaded receives the unsorted id-to-Color map of a page.
	 */
	public final static String GET_COLORS = "AppCore.service.managers.ColorsManagerAllColors";
	/**
	 * This listener list belongs to the instance, while the cache below is static and shared by
	 * every ColorsManager. Every broadcast synchronizes on this list because RemoteCallbackList
	 * allows only one beginBroadcast/finishBroadcast pair to be active at a time.
	 */
	private final RemoteCallbackList<ColorListener> mColorsListeners = new RemoteCallbackList<ColorListener>();
	/**
	 * Each constructor call replaces this, so a newer ColorsManager changes the flags that older
	 * instances and running workers see.
	 */
	private static DataAccessControl dataAccessControl;

	// Color List
	private static ColorsDataSource colorsDataSource;
	/**
	 * Each window holds up to count colors from its start field below: Prev from startPos - count,
	 * Now from startPos and Next from startPos + count.
	 */
	private static HashMap<String, Color> mColorsMapPrev = new HashMap<String, Color>();
	private static HashMap<String, Color> mColorsMapNow = new HashMap<String, Color>();
	private static HashMap<String, Color> mColorsMapNext = new HashMap<String, Color>();
	/**
	 * This is the total row count as last read by ColorsWorker, and it stays -1 until the first
	 * worker run. Window starts are -1 when unset, and after a sync from position 0 mColorsPrevN
	 * stays -1 with its map empty.
	 */
	private static long mColorsCount = -1;
	private static long mColorsPrevN = -1, mColorsNowN = -1, mColorsNextN = -1;


	/**
	 * Binds the shared data source and a fresh access controller, then asks for the first 200
	 * rows. sync only starts the worker if the new controller reports that a sync or refresh is
	 * needed.
	 */
	public ColorsManager(Context context) {
		colorsDataSource = ColorsDataSource.getInstance();
		dataAccessControl = new DataAccessControl();

		sync(colorsDataSource, 0, 200);
	}

	/**
	 * Clears only the shared data-source reference. Threads already started keep the source they
	 * captured, but requests made afterwards pass null into their worker methods.
	 */
	public void close() {
		colorsDataSource = null;
		Log.d(TAG_DEBUG, "CLOSE");
	}

	public void setColorListener(ColorListener listener) {
		if (listener != null) {
			mColorsListeners.register(listener);
			Log.d(TAG_DEBUG, "setColorListener(//)2");
		}
	}

	public void unsetColorListener(ColorListener listener) {
		if (listener != null) {
			mColorsListeners.unregister(listener);
			Log.d(TAG_DEBUG, "unsetColorListener(//)2");
		}
	}

	/**
	 * Returns at once, and the page arrives later through onColorsLoaded and onSortedColorsLoaded,
	 * or as an empty sorted list on timeout or a bad start. The source is read here on the
	 * caller's thread, so a later close() does not affect this request.
	 */
	public void getColors(final long startPos, final long count) {
		Log.d(TAG_DEBUG, "getColors(startPos=" + startPos + ", count=" + count + ")");

		final ColorsDataSource dataSource = colorsDataSource;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				get_Colors(dataSource, startPos, count);
			}
		});
		thread.start();
	}

	/**
	 * Returns at once; the result reaches listeners through onColorLoaded, from the cache or from
	 * the database.
	 */
	public void getColor(final String id) {
		Log.d(TAG_DEBUG, "getColorFromListById(" + id + ")");

		final ColorsDataSource dataSource = colorsDataSource;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				get_ColorFromListById(dataSource, id);
			}
		});
		thread.start();
	}

	/**
	 * color is dereferenced for logging on the caller's thread, so a null color throws before any
	 * thread starts.
	 */
	public void addColor(final Color color) {

		Log.d(TAG_DEBUG, "addColor color_name=" + color.color_name);

		final ColorsDataSource dataSource = colorsDataSource;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				add_Color(dataSource, color);
			}
		});
		thread.start();
	}

	public void updateColor(final Color color) {

		Log.d(TAG_DEBUG, "updateColor id=" + color._id + " color_name=" + color.color_name);

		final ColorsDataSource dataSource = colorsDataSource;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				update_Color(dataSource, color);
			}
		});
		thread.start();
	}

	public void deleteColor(final Color color) {

		Log.d(TAG_DEBUG, "deleteColor id=" + color._id + " color_name=" + color.color_name);

		final ColorsDataSource dataSource = colorsDataSource;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				delete_Color(dataSource, color);
			}
		});

		thread.start();
	}

	/**
	 * A polling loop whose single counter is shared by all its waiting branches, so rounds spent
	 * in one branch count toward the others' limits. It serves only a startPos equal to one of the
	 * three window starts. Any other position triggers a sync and a retry until the worker has
	 * placed a window there.
	 */
	private void get_Colors(ColorsDataSource colorsDataSource, long startPos, long count) {

		boolean isNeedWait = true;
		int counter = 0;

		while (isNeedWait) {
			// While a sync or refresh is pending, it calls sync again every 41 ms. After 321
			// rounds, about 13 seconds, it gives up and sends every listener an empty sorted list.
			if (dataAccessControl.isNeedRefresh || dataAccessControl.isNeedSync) {
				Log.d(TAG_DEBUG, "needRefresh or sync");
				counter++;
				try {
					Thread.sleep(41);
					sync(colorsDataSource, startPos,count);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (counter > 320) {
					isNeedWait = false;
					Log.d(TAG_DEBUG, "SYNC NOT EXECUTED");
					synchronized (mColorsListeners) {
					try {
						int N = mColorsListeners.beginBroadcast();
						Log.d(TAG_DEBUG, "mColorsListeners N = " + N);
						for (int index = 0; index < N; index++) {
							ArrayList<Color> tempList = new ArrayList<Color>();
							mColorsListeners.getBroadcastItem(index).onSortedColorsLoaded(tempList);
						}
						mColorsListeners.finishBroadcast();
					} catch (RemoteException e) {
						e.printStackTrace();
						mColorsListeners.finishBroadcast();
					}
					}
				}
			} else {
				Log.d(TAG_DEBUG, "noNeedRefresh & sync");
				if (dataAccessControl.isReadable) {
					Log.d(TAG_DEBUG, "READABLE");
					// The lock is held while the maps are copied. Each branch below unlocks before
					// calling sync or broadcasting, so the worker can take the lock to rewrite the
					// maps.
					dataAccessControl.lockReadWrite();
					// Because mColorsCount starts at -1, this test fails for every non-negative
					// startPos until a worker has read the count.
					if (startPos < mColorsCount) {
						Log.d(TAG_DEBUG, "startPos = OK");
						HashMap<String, Color> tempColorMap = new HashMap<String, Color>();
						boolean isReadyForSend = false;
						// A hit on Prev or Next serves a copy of that window, then calls refresh
						// and sync so the worker rebuilds the windows around this position.
						// Example: with Prev=100, Now=200, Next=300 and count 100, a request at
						// 300 is served from Next, and the worker then sets Prev=200, Now=300 and
						// loads Next at 400.
						if (startPos == mColorsPrevN) {
							Log.d(TAG_DEBUG, "startPos == mColorsPrevN");
							tempColorMap.putAll(mColorsMapPrev);
							dataAccessControl.refresh();
							dataAccessControl.unlockReadWrite();
							sync(colorsDataSource, startPos, count);
							isReadyForSend = true;
						} else if (startPos == mColorsNowN) {
							Log.d(TAG_DEBUG, "startPos == mColorsNowN");
							tempColorMap.putAll(mColorsMapNow);
							dataAccessControl.unlockReadWrite();
							isReadyForSend = true;
						} else if (startPos == mColorsNextN) {
							Log.d(TAG_DEBUG, "startPos == mColorsNextN");
							tempColorMap.putAll(mColorsMapNext);
							dataAccessControl.refresh();
							dataAccessControl.unlockReadWrite();
							sync(colorsDataSource, startPos, count);
							isReadyForSend = true;
						} else {
							Log.d(TAG_DEBUG, "startPOS NOT IN WORK LISTS - SYNC!");
							dataAccessControl.refresh();
							dataAccessControl.unlockReadWrite();
							sync(colorsDataSource, startPos, count);
							try {
								Thread.sleep(121);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							counter++;
							if (counter > 100) {
								isNeedWait = false;
								Log.d(TAG_DEBUG, "SYNC WITH NEW START POS FAILED");
								synchronized (mColorsListeners) {
								int N = mColorsListeners.beginBroadcast();
								try {
									for (int index = 0; index < N; index++) {
										mColorsListeners.getBroadcastItem(index).onSortedColorsLoaded(new ArrayList<Color>());
									}
								} catch (RemoteException e) {
									e.printStackTrace();
								} finally {
									mColorsListeners.finishBroadcast();
								}
								}
							}
						}
						// Each listener gets the page twice. First comes the raw map in a Bundle,
						// whose class loader is set so Color values can be read back. Then comes a
						// list of the same colors sorted by name ignoring case, and this sort is
						// redone for each listener.
						if (isReadyForSend) {
							Log.d(TAG_DEBUG, "READY FOR SEND");
							synchronized (mColorsListeners) {
							try {
								int N = mColorsListeners.beginBroadcast();
								Log.d(TAG_DEBUG, "mColorsListeners N = " + N);
								for (int index = 0; index < N; index++) {
									Log.d(TAG_DEBUG, "index=" + index);
									Bundle bundle = new Bundle();
									bundle.setClassLoader(Color.class.getClassLoader());
									bundle.putSerializable(GET_COLORS, tempColorMap);
									mColorsListeners.getBroadcastItem(index).onColorsLoaded(bundle);

									ArrayList<Color> tempList = new ArrayList<Color>(tempColorMap.values());
									IgnoreCaseComparator comparator = new IgnoreCaseComparator();
									Collections.sort(tempList, comparator);

									Log.e(TAG_DEBUG, "2!" + tempList.size());

									mColorsListeners.getBroadcastItem(index).onSortedColorsLoaded(tempList);
								}

								mColorsListeners.finishBroadcast();
								isNeedWait = false;
							} catch (RemoteException e) {
								e.printStackTrace();
								mColorsListeners.finishBroadcast();
								isNeedWait = false;
							}
							}
						}
					} else {
						// A startPos at or past the known count gets an empty sorted list. The
						// lock is released on both the success path and the RemoteException path.
						Log.d(TAG_DEBUG, "startPos INVALID!");
						synchronized (mColorsListeners) {
						try {
							int N = mColorsListeners.beginBroadcast();
							Log.d(TAG_DEBUG, "mColorsListeners N = " + N);
							for (int index = 0; index < N; index++) {
								ArrayList<Color> tempList = new ArrayList<Color>();
								mColorsListeners.getBroadcastItem(index).onSortedColorsLoaded(tempList);
							}
							mColorsListeners.finishBroadcast();
							dataAccessControl.unlockReadWrite();
							isNeedWait = false;
						} catch (RemoteException e) {
							e.printStackTrace();
							mColorsListeners.finishBroadcast();

							isNeedWait = false;
							dataAccessControl.unlockReadWrite();
						}
						}
					}
				} else {
					Log.d(TAG_DEBUG, "NOT READABLE");
					// The lock is taken elsewhere, so it retries every 31 ms. After more than 400
					// rounds, listeners get an empty sorted list.
					counter++;
					try {
						Thread.sleep(31);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (counter > 400) {
						Log.d(TAG_DEBUG, "NOT READABLE - LOCKED");
						isNeedWait = false;
						synchronized (mColorsListeners) {
						try {
							int N = mColorsListeners.beginBroadcast();
							Log.d(TAG_DEBUG, "mColorsListeners N = " + N);
							for (int index = 0; index < N; index++) {
								Log.d(TAG_DEBUG, "index=" + index);
								ArrayList<Color> tempList = new ArrayList<Color>();
								mColorsListeners.getBroadcastItem(index).onSortedColorsLoaded(tempList);
							}
							mColorsListeners.finishBroadcast();
						} catch (RemoteException e) {
							e.printStackTrace();
							mColorsListeners.finishBroadcast();
						}
						}
					}

				}
			}
		}
	}

	/**
	 * Looks up an id in Now, then Prev, then Next. It falls back to the database when the id is in
	 * none of them, or when waiting times out: 321 rounds of 43 ms while a sync is flagged, or 401
	 * rounds of 33 ms while unreadable.
	 */
	private void get_ColorFromListById(ColorsDataSource colorsDataSource, String Id) {

		boolean isNeedWait = true;
		int counter = 0;

		while (isNeedWait) {
			if (dataAccessControl.isReadable && !dataAccessControl.isNeedSync && !dataAccessControl.isNeedRefresh) {
				dataAccessControl.lockReadWrite();

				Color color = null;

				if (mColorsMapNow.get(Id) != null) {
					color = mColorsMapNow.get(Id);
				} else if (mColorsMapPrev.get(Id) != null) {
					color = mColorsMapPrev.get(Id);
				} else if (mColorsMapNext.get(Id) != null) {
					color = mColorsMapNext.get(Id);
				} else {
					// Unlocks before the database lookup, since get_ColorByIdFromDB works without
					// the lock. The break leaves the loop without reaching the broadcast below.
					dataAccessControl.unlockReadWrite();
					get_ColorByIdFromDB(colorsDataSource, Id);
					isNeedWait = false;
					Log.d(TAG_DEBUG, "start search on DB");
					break;
				}

				synchronized (mColorsListeners) {
				try {
					int N = mColorsListeners.beginBroadcast();
					Log.d(TAG_DEBUG, "mColorsListeners N = " + N);
					for (int index = 0; index < N; index++) {
						Log.d(TAG_DEBUG, "index=" + index);
						mColorsListeners.getBroadcastItem(index).onColorLoaded(color);
					}
					mColorsListeners.finishBroadcast();
					isNeedWait = false;
				} catch (RemoteException e) {
					e.printStackTrace();
					mColorsListeners.finishBroadcast();

					isNeedWait = false;
				} finally {
					// finally releases the lock on both paths. color is non-null here, because
					// only a map hit reaches this broadcast.
					dataAccessControl.unlockReadWrite();
				}
				}
			} else if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh){
				counter++;
				try {
					Thread.sleep(43);
					// While waiting, this asks for a resync around the current page start with the
					// width of the current windows.
					sync(colorsDataSource, mColorsNowN, mColorsNextN-mColorsNowN);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (counter > 320) {
					isNeedWait = false;
					get_ColorByIdFromDB(colorsDataSource, Id);
				}
			} else {
				counter++;
				try {
					Thread.sleep(33);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (counter > 400) {
					isNeedWait = false;
					get_ColorByIdFromDB(colorsDataSource, Id);
				}
			}
		}
	}

	/**
	 * Queries the source once per listener, so N listeners cause N getColorById calls. It runs
	 * without taking the access lock.
	 */
	private void get_ColorByIdFromDB (ColorsDataSource colorsDataSource, String Id) {

		synchronized (mColorsListeners) {
		try {
			int N = mColorsListeners.beginBroadcast();
			Log.d(TAG_DEBUG, "mColorsListeners N = " + N);
			for (int index = 0; index < N; index++) {
				Log.d(TAG_DEBUG, "index=" + index);
				mColorsListeners.getBroadcastItem(index).onColorLoaded(colorsDataSource.getColorById(Id));
			}
			mColorsListeners.finishBroadcast();
		} catch (RemoteException e) {
			e.printStackTrace();
			mColorsListeners.finishBroadcast();
		}
		}
	}

	/**
	 * Waits for both read and write access, then locks, creates the row, calls refresh() while
	 * still locked and unlocks. After 301 rounds of 118 ms, about 35 seconds, it creates the row
	 * anyway, without taking the lock.
	 */
	private void add_Color(ColorsDataSource colorsDataSource, Color color) {

		boolean isNeedWait = true;
		int counter = 0;

		while (isNeedWait) {
			if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
				dataAccessControl.lockReadWrite();
				colorsDataSource.createColor(color);
				dataAccessControl.refresh();
				dataAccessControl.unlockReadWrite();
				isNeedWait = false;
				Log.d(TAG_DEBUG, "added");
			} else {
				counter++;
				try {
					Thread.sleep(118);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (counter > 300) {
					isNeedWait = false;
					colorsDataSource.createColor(color);
					dataAccessControl.refresh();
				}
			}
		}
	}


	/**
	 * Same wait, lock and refresh() pattern as add_Color, retrying every 108 ms. After 301 rounds
	 * it updates without the lock.
	 */
	private void update_Color(ColorsDataSource colorsDataSource, Color color) {

		boolean isNeedWait = true;
		int counter = 0;

		while (isNeedWait) {
			if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
				dataAccessControl.lockReadWrite();
				colorsDataSource.updateColor(color);
				dataAccessControl.refresh();
				dataAccessControl.unlockReadWrite();
				isNeedWait = false;
			} else {
				counter++;
				try {
					Thread.sleep(108);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (counter > 300) {
					isNeedWait = false;
					colorsDataSource.updateColor(color);
					dataAccessControl.refresh();
				}
			}
		}
	}


	/**
	 * Besides the database delete, it removes the id from Now only, so Prev and Next keep the
	 * color until the windows are reloaded. The timeout path, after 301 rounds of 98 ms, deletes
	 * without the lock and leaves the maps untouched.
	 */
	private void delete_Color(ColorsDataSource colorsDataSource, Color color) {

		boolean isNeedWait = true;
		int counter = 0;

		while (isNeedWait) {
			if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
				dataAccessControl.lockReadWrite();
				colorsDataSource.deleteColor(color);
				mColorsMapNow.remove(color._id);
				dataAccessControl.refresh();
				dataAccessControl.unlockReadWrite();
				isNeedWait = false;
			} else {
				counter++;
				try {
					Thread.sleep(98);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (counter > 300) {
					isNeedWait = false;
					colorsDataSource.deleteColor(color);
					dataAccessControl.refresh();
				}
			}
		}
	}

	/**
	 * Does nothing unless a sync or refresh is flagged, so the polling loops can call this on
	 * every round. startSync runs on the calling thread before the worker thread starts.
	 */
	private void sync(ColorsDataSource colorsDataSource, long startPos, long count) {
		if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {
			dataAccessControl.startSync();
			Thread thread = new Thread(new ColorsWorker(colorsDataSource, startPos, count));
			thread.start();
			Log.d(TAG_DEBUG, "sync(startPos=" + startPos + ", count=" + count + ") thread started");
		}
	}

	/**
	 * A static nested worker that rebuilds or shifts the three static windows, using the same
	 * static dataAccessControl as the manager.
	 */
	private static final class ColorsWorker implements Runnable {
		private final ColorsDataSource colorsDataSource;

		private long startPos, count;

		public ColorsWorker(ColorsDataSource colorsDataSource, long startPos, long count) {
			super();
			this.colorsDataSource = colorsDataSource;
			this.startPos = startPos;
			this.count = count;
		}

		@Override
		public void run() {

			boolean isNeedWait = true;
			int counter = 0;

			while (isNeedWait) {
				// Waits only for write access, retrying every 104 ms. After 91 rounds, about 9.5
				// seconds, it calls failedSync and leaves the windows as they were.
				if (dataAccessControl.isWritable) {
					Log.d(TAG_DEBUG, "isWritable");
					dataAccessControl.lockReadWrite();

					// The count is reread on every run, so adds and deletes change which start
					// positions are accepted.
					mColorsCount = colorsDataSource.getColorsListSize();

					if (startPos != 0) {
						Log.d(TAG_DEBUG, "else1 START POS>0");
						// A start at or past the row count fails the sync, and the maps keep their
						// previous contents.
						if (startPos < mColorsCount) {
							Log.d(TAG_DEBUG, "START_POS - OK");
							if (dataAccessControl.isNeedRefresh) {
								Log.d(TAG_DEBUG, "needRefresh");
								mColorsMapPrev.clear();
								mColorsMapNow.clear();
								mColorsMapNext.clear();

								// Rebuilds all three windows around startPos: with startPos 200
								// and count 100, they start at 100, 200 and 300. When startPos is
								// less than count, the Prev start is negative, and that value is
								// passed to getPartColors as is.
								mColorsPrevN = startPos - count;
								mColorsNowN = startPos;
								mColorsNextN = startPos + count;

								mColorsMapPrev.putAll(colorsDataSource.getPartColors(mColorsPrevN, count));
								mColorsMapNow.putAll(colorsDataSource.getPartColors(mColorsNowN, count));
								mColorsMapNext.putAll(colorsDataSource.getPartColors(mColorsNextN, count));

								dataAccessControl.refreshed();
								Log.d(TAG_DEBUG, "LIST CREATED!!!<SYNC needRefresh>" + " <S Prev>=" + mColorsPrevN + "<S Now>="+ mColorsNowN + "<S Next>=" + mColorsNextN);
							} else {
								Log.d(TAG_DEBUG, "noNeedRefresh");
								// Moving back one window reuses two loaded windows and reads only
								// one new page. Example: with Prev=100, Now=200, Next=300 and
								// count 100, startPos 100 gives Next=200, Now=100 and a freshly
								// read Prev at 0.
								if (startPos == mColorsPrevN) {
									Log.d(TAG_DEBUG, "move previous to now");
									mColorsMapNext.clear();
									mColorsNextN = mColorsNowN;
									mColorsMapNext.putAll(mColorsMapNow);

									mColorsMapNow.clear();
									mColorsNowN = mColorsPrevN;
									mColorsMapNow.putAll(mColorsMapPrev);

									mColorsMapPrev.clear();
									mColorsPrevN = startPos - count;
									mColorsMapPrev.putAll(colorsDataSource.getPartColors(mColorsPrevN, count));
								} else if (startPos == mColorsNextN) {
									Log.d(TAG_DEBUG, "move next to now");
									mColorsMapPrev.clear();
									mColorsPrevN = mColorsNowN;
									mColorsMapPrev.putAll(mColorsMapNow);

									mColorsMapNow.clear();
									mColorsNowN = mColorsNextN;
									mColorsMapNow.putAll(mColorsMapNext);

									mColorsMapNext.clear();
									mColorsNextN = startPos + count;
									mColorsMapNext.putAll(colorsDataSource.getPartColors(mColorsNextN, count));
								} else {
									Log.d(TAG_DEBUG, "create new lists");
									mColorsMapPrev.clear();
									mColorsMapNow.clear();
									mColorsMapNext.clear();

									mColorsPrevN = startPos - count;
									mColorsNowN = startPos;
									mColorsNextN = startPos + count;

									mColorsMapPrev.putAll(colorsDataSource.getPartColors(mColorsPrevN, count));
									mColorsMapNow.putAll(colorsDataSource.getPartColors(mColorsNowN, count));
									mColorsMapNext.putAll(colorsDataSource.getPartColors(mColorsNextN, count));
								}
							}
							dataAccessControl.refreshed();
							dataAccessControl.unlockReadWrite();
							dataAccessControl.finishSync();
							isNeedWait = false;
						} else {
							Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");
							dataAccessControl.unlockReadWrite();
							dataAccessControl.failedSync();
							isNeedWait = false;
						}
					} else {
						// Start 0 has no previous page, so Prev is set to -1 and left empty. This
						// branch leaves the loop with break rather than by clearing isNeedWait.
						Log.d(TAG_DEBUG, "if1 START POS=0");
						mColorsMapPrev.clear();
						mColorsMapNow.clear();
						mColorsMapNext.clear();

						mColorsPrevN = -1;
						mColorsNowN = 0;
						mColorsNextN = count;

						mColorsMapNow.putAll(colorsDataSource.getPartColors(mColorsNowN, count));
						mColorsMapNext.putAll(colorsDataSource.getPartColors(mColorsNextN, count));

						dataAccessControl.refreshed();
						dataAccessControl.unlockReadWrite();
						dataAccessControl.finishSync();
						Log.d(TAG_DEBUG, "Color LIST CREATED");
						break;
					}
				} else {
					Log.d(TAG_DEBUG, "isNOTWritable");
					counter++;
					try {
						Log.e(TAG_DEBUG, "ColorsWorker WAITED");
						Thread.sleep(104);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (counter > 90) {
						isNeedWait = false;
						Log.e(TAG_DEBUG, "ColorsWorker Color LIST NOT CREATED");
						dataAccessControl.failedSync();
					}
				}
			}
			// Runs after every exit path, failed ones included, and logs the window sizes at that
			// moment.
			Log.e(TAG_DEBUG, "ColorsWorker Color Count=" + mColorsCount);
			Log.e(TAG_DEBUG, "Prev = " + mColorsMapPrev.size() + " Now = " + mColorsMapNow.size() + " Next = " + mColorsMapNext.size());

		}
	}

    /**
     * An inner, non-static comparator on color_name ignoring case. A null color_name on either
     * side throws during sorting.
     */
    class IgnoreCaseComparator implements Comparator<Color> {
        public int compare(Color strA, Color strB) {
            return strA.color_name.compareToIgnoreCase(strB.color_name);
        }
    }

}
