/*
 * Keeps a paged, in-memory view of the doctors table and answers remote listeners asynchronously.
 * Each public request runs on a new thread. Reads wait on the shared DataAccessControl flags, then
 * answer from three static windows (previous, current and next page) or from the data source, and
 * deliver results through RemoteCallbackList broadcasts. Writes go to the data source and then
 * call refresh(). sync() starts a DoctorsWorker that reloads or slides the windows while holding
 * the read-write lock. Every wait polls with sleeps and gives up after a fixed count, answering
 * with an empty list or a direct database lookup.
 */
package com.quatetia.adtd.adtlab.appCore.service.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.service.DoctorListener;
import com.quatetia.adtd.adtlab.appCore.utils.DataAccessControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class DoctorsManager {
	private static final String TAG_DEBUG = "AppCore.service.managers.DoctorsManager";
	/**
	 * Static, so it is shared by every instance; the constructor reassigns it and close() sets it
	 * to null, and requests made afterwards capture that null.
	 */
	private static DoctorsDataSource doctorsDataSource;
	/**
	 * Three windows keyed by doctor id, each filled from getPartDoctors at the start held in the
	 * matching N field below.
	 */
	private static HashMap<String, Doctor> mDoctorsMapPrev = new HashMap<>();
	private static HashMap<String, Doctor> mDoctorsMapNow = new HashMap<>();
	private static HashMap<String, Doctor> mDoctorsMapNext = new HashMap<>();
	/**
	 * Stays -1 until a worker reads the table size; until then get_Doctors treats every
	 * non-negative startPos as out of range.
	 */
	private static long mDoctorsCount = -1;
	/**
	 * Window start positions; -1 marks no window, which is also the Prev value after a build from
	 * position 0.
	 */
	private static long mDoctorsPrevN = -1;
	private static long mDoctorsNowN = -1;
	private static long mDoctorsNextN = -1;
	private static DataAccessControl dataAccessControl;
	/**
	 * Per instance, unlike the windows; broadcasts on it are wrapped in synchronized blocks
	 * because RemoteCallbackList allows only one beginBroadcast/finishBroadcast pair at a time.
	 */
	private final RemoteCallbackList<DoctorListener> mDoctorsListeners = new RemoteCallbackList<>();
	// METHOD IDENTIFIERES
	public static final String GET_DOCTORS = "AppCore.service.managers."+ "DoctorsManager"+ "AllDoctors";
	public static final String GET_DOCTOR = "AppCore.service.managers."+ "DoctorsManager"+ "GetDoctor";

	/**
	 * Replaces the shared access control with a fresh one, then asks for a first window at 0 with
	 * 200 entries; sync() starts a worker only if the new control's flags ask for one.
	 */
	public DoctorsManager(Context context) {
		doctorsDataSource = DoctorsDataSource.getInstance();
		dataAccessControl = new DataAccessControl();
		sync(doctorsDataSource, 0,200);
	}

	/**
	 * Only drops the data source; registered listeners and the static windows remain.
	 */
	public void close() {
		doctorsDataSource = null;
		Log.d(TAG_DEBUG, "CLOSE");
	}

	/**
	 * Null listeners are ignored here and in unsetDoctorListener.
	 */
	public void setDoctorListener(DoctorListener doctorListener) {
		if(doctorListener != null) {
			mDoctorsListeners.register(doctorListener);
			Log.d(TAG_DEBUG, "setDoctorListener(//)2");
		}
	}

	public void unsetDoctorListener(DoctorListener doctorListener) {
		if(doctorListener != null) {
			mDoctorsListeners.unregister(doctorListener);
			Log.d(TAG_DEBUG, "unsetDoctorListener(//)2");
		}
	}

	/**
	 * Returns at once; the result reaches listeners through onDoctorsLoaded and
	 * onSortedDoctorsLoaded. The data source is read on the calling thread, so the worker keeps
	 * the value current at call time.
	 */
	public void getDoctors(final long startPos, final long count) {
		Log.d(TAG_DEBUG, "getDoctors(startPos="+startPos+", count="+count+")");
		final DoctorsDataSource dataSource = doctorsDataSource;
		Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {
				get_Doctors(dataSource, startPos, count);
			}
		});
		thr.start();
	}
	public void getDoctor(final String id) {
		Log.d(TAG_DEBUG, "getDoctorFromListById("+id+")");
		final DoctorsDataSource dataSource = doctorsDataSource;
		Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {
				get_DoctorFromListById(dataSource, id);
			}
		});
		thr.start();
	}

	/**
	 * The doctor is dereferenced for the log on the calling thread, so a null doctor throws here
	 * rather than on the worker thread; the same holds for update and delete.
	 */
	public void addDoctor(final Doctor doctor) {
		Log.d(TAG_DEBUG, "addDoctor soname="+doctor.soname);
		final DoctorsDataSource dataSource = doctorsDataSource;
		Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {
				add_Doctor(dataSource, doctor);
			}
		});
		thr.start();
	}

	public void updateDoctor(final Doctor doctor) {
		Log.d(TAG_DEBUG, "updateDoctor id="+doctor._id+" soname="+doctor.soname);
		final DoctorsDataSource dataSource = doctorsDataSource;
		Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {
				update_Doctor(dataSource, doctor);
			}
		});
		thr.start();
	}

	public void deleteDoctor(final Doctor doctor) {
		Log.d(TAG_DEBUG, "deleteTechnician id="+doctor._id+" soname="+doctor.soname);
		final DoctorsDataSource dataSource = doctorsDataSource;
		Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {
				delete_Doctor(dataSource, doctor);
			}
		});
		thr.start();
	}

	/**
	 * The counter c is shared by all three waiting branches, so time spent in one reduces the
	 * budget of the others.
	 */
	private void get_Doctors(DoctorsDataSource doctorsDataSource, long startPos, long count) {
		boolean isNeedWait = true;
		int c = 0;
		while(isNeedWait) {
			if (! (dataAccessControl.isNeedRefresh || dataAccessControl.isNeedSync)) {
				Log.d(TAG_DEBUG, "noNeedRefresh & sync");
				if (dataAccessControl.isReadable) {
					Log.d(TAG_DEBUG, "READABLE");
					dataAccessControl.lockReadWrite();
					// Valid range is 0 up to mDoctorsCount - 1 as last read by a worker.
					if (startPos < mDoctorsCount) {
						Log.d(TAG_DEBUG, "startPos = OK");
						boolean isReadyForSend = false;
						// The window is copied while the lock is held, so the broadcast below
						// works on a copy the worker cannot change.
						HashMap<String, Doctor> tempDoctorsMap = new HashMap<>();
						// A hit on Prev or Next is sent at once from the copy, and sync() is asked
						// to slide the windows so startPos becomes Now. Example with count 200 and
						// windows 0/200/400: startPos 400 is sent now, and the worker moves the
						// windows to 200/400/600.
						if (startPos == mDoctorsPrevN) {
							Log.d(TAG_DEBUG, "startPos == mDoctorsPrevN");
							isReadyForSend = true;
							tempDoctorsMap.putAll(mDoctorsMapPrev);
							dataAccessControl.refresh();
							dataAccessControl.unlockReadWrite();
							sync(doctorsDataSource, startPos, count);
						} else if (startPos == mDoctorsNowN) {
							Log.d(TAG_DEBUG, "startPos == mDoctorsNowN");
							isReadyForSend = true;
							tempDoctorsMap.putAll(mDoctorsMapNow);
							dataAccessControl.unlockReadWrite();
						} else if (startPos == mDoctorsNextN) {
							Log.d(TAG_DEBUG, "startPos == mDoctorsNextN");
							isReadyForSend = true;
							tempDoctorsMap.putAll(mDoctorsMapNext);
							dataAccessControl.refresh();
							dataAccessControl.unlockReadWrite();
							sync(doctorsDataSource, startPos, count);
						} else {
							// Miss: ask for new windows around startPos, wait 121 ms and retry;
							// continue skips the break below so the loop checks again. After 101
							// misses (about 12 s) every listener gets an empty sorted list.
							Log.d(TAG_DEBUG, "startPOS NOT IN WORK LISTS - SYNC!");
							dataAccessControl.refresh();
							dataAccessControl.unlockReadWrite();
							sync(doctorsDataSource, startPos, count);
							try {
								Thread.sleep(121);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							c++;
							if (c > 100) {
								isNeedWait = false;
								Log.d(TAG_DEBUG, "SYNC WITH NEW START POS FAILED");
								synchronized (mDoctorsListeners) {
								int n = mDoctorsListeners.beginBroadcast();
								try {
									for (int i = 0; i < n; i++) {
										mDoctorsListeners.getBroadcastItem(i).onSortedDoctorsLoaded(new ArrayList<Doctor>());
									}
								} catch (RemoteException e) {
									e.printStackTrace();
								} finally {
									mDoctorsListeners.finishBroadcast();
								}
								}
							}
							continue;
						}
						if (isReadyForSend) {
							// Each listener gets the raw map in a Bundle, with Doctor's class
							// loader set so the values can be read back, then a list ordered by
							// surname plus name ignoring case; the sort is repeated for every
							// listener.
							Log.d(TAG_DEBUG, "READY FOR SEND");
							synchronized (mDoctorsListeners) {
							try {
								int N = mDoctorsListeners.beginBroadcast();
								Log.d(TAG_DEBUG, "mDoctorsListeners N = " + N);
								for (int i = 0; i < N; i++) {
									Log.d(TAG_DEBUG, "index=" + i);
									Bundle bundle = new Bundle();
									bundle.setClassLoader(Doctor.class.getClassLoader());
									bundle.putSerializable(GET_DOCTORS, tempDoctorsMap);
									mDoctorsListeners.getBroadcastItem(i).onDoctorsLoaded(bundle);

									ArrayList<Doctor> tempList = new ArrayList<>(tempDoctorsMap.values());
									Comparator<Doctor> compIgnore = new IgnoreCaseComparator();
									Collections.sort(tempList, compIgnore);
									Log.e(TAG_DEBUG, "2!" + tempList.size());
									mDoctorsListeners.getBroadcastItem(i).onSortedDoctorsLoaded(tempList);

								}
								mDoctorsListeners.finishBroadcast();
							} catch (RemoteException e) {
								e.printStackTrace();
								mDoctorsListeners.finishBroadcast();
								continue;
							}
							}
						}
					} else {
						// startPos is at or beyond the known total: listeners get an empty list,
						// and the lock taken above is released on both the success and the
						// RemoteException path.
						Log.d(TAG_DEBUG, "startPos INVALID!");
						synchronized (mDoctorsListeners) {
						try {
							int N = mDoctorsListeners.beginBroadcast();
							Log.d(TAG_DEBUG, "mDoctorsListeners N = " + N);
							for (int i = 0; i < N; i++) {
								ArrayList<Doctor> tempList = new ArrayList<>();
								mDoctorsListeners.getBroadcastItem(i).onSortedDoctorsLoaded(tempList);
							}
							mDoctorsListeners.finishBroadcast();
							dataAccessControl.unlockReadWrite();
						} catch (RemoteException e) {
							e.printStackTrace();
							mDoctorsListeners.finishBroadcast();
							isNeedWait = false;
							dataAccessControl.unlockReadWrite();
							continue;
						}
						}
					}
				} else {
					// Not readable: poll every 31 ms; past 400 tries (about 12.4 s) listeners get
					// an empty list.
					Log.d(TAG_DEBUG, "NOT READABLE");
					c++;
					try {
						Thread.sleep(31);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (c > 400) {
						Log.d(TAG_DEBUG, "NOT READABLE - LOCKED");
						isNeedWait = false;
						synchronized (mDoctorsListeners) {
						try {
							int N = mDoctorsListeners.beginBroadcast();
							Log.d(TAG_DEBUG, "mDoctorsListeners N = " + N);
							for (int i = 0; i < N; i++) {
								Log.d(TAG_DEBUG, "index=" + i);
								ArrayList<Doctor> tempList = new ArrayList<>();
								mDoctorsListeners.getBroadcastItem(i).onSortedDoctorsLoaded(tempList);
							}
							mDoctorsListeners.finishBroadcast();
						} catch (RemoteException e) {
							e.printStackTrace();
							mDoctorsListeners.finishBroadcast();
							continue;
						}
						}
					} else {
						continue;
					}
				}
			} else { // IF NEEDREFRESH or SYNCING
				// A refresh or sync is pending: wait 41 ms and call sync() again, which starts
				// another worker only while a flag is still set; past 320 tries (about 13 s)
				// listeners get an empty list.
				Log.d(TAG_DEBUG, "needRefresh or sync");
				c++;
				try {
					Thread.sleep(41);
					sync(doctorsDataSource, startPos, count);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (c > 320) {
					isNeedWait = false;
					Log.d(TAG_DEBUG, "SYNC NOT EXECUTED");
					synchronized (mDoctorsListeners) {
					try {
						int N = mDoctorsListeners.beginBroadcast();
						Log.d(TAG_DEBUG, "mDoctorsListeners N = " + N);
						for (int i = 0; i < N; i++) {
							ArrayList<Doctor> tempList = new ArrayList<>();
							mDoctorsListeners.getBroadcastItem(i).onSortedDoctorsLoaded(tempList);
						}
						mDoctorsListeners.finishBroadcast();
					} catch (RemoteException e) {
						e.printStackTrace();
						mDoctorsListeners.finishBroadcast();
						continue;
					}
					}
				} else {
					continue;
				}
			}
		// Reached only by paths that did not continue, that is after a broadcast was sent, so the
		// loop ends here.
		break;
		}
	}

	/**
	 * Looks up the id in Now, then Prev, then Next, and falls back to a direct database read on a
	 * miss or on timeout. While a sync is pending it resyncs around mDoctorsNowN with a fixed
	 * count of 200, whatever count built the windows.
	 */
	private void get_DoctorFromListById(DoctorsDataSource doctorsDataSource, String id) {
		boolean isNeedWait = true;
		int c = 0;
		while(isNeedWait) {
			if (! (dataAccessControl.isNeedRefresh || dataAccessControl.isNeedSync)) {
				if (dataAccessControl.isReadable) {
					dataAccessControl.lockReadWrite();
					Doctor doc;
					if (mDoctorsMapNow.get(id) != null) {
						doc = mDoctorsMapNow.get(id);
					} else if (mDoctorsMapPrev.get(id) != null) {
						doc = mDoctorsMapPrev.get(id);
					} else if (mDoctorsMapNext.get(id) != null) {
						doc = mDoctorsMapNext.get(id);
					} else {
						// The lock is released before the database read, and return skips the
						// broadcast below.
						dataAccessControl.unlockReadWrite();
						get_DoctorByIdFromDB(doctorsDataSource, id);
						Log.d(TAG_DEBUG, "start search on DB");
						return;
					}
					synchronized (mDoctorsListeners) {
					try {
						int N = mDoctorsListeners.beginBroadcast();
						Log.d(TAG_DEBUG, "mDoctorsListeners N = "+N);
						for (int i=0; i<N; ++i) {
							Log.d(TAG_DEBUG, "index="+i);
							mDoctorsListeners.getBroadcastItem(i).onDoctorLoaded(doc);
						}
						mDoctorsListeners.finishBroadcast();
					} catch (RemoteException e) {
						e.printStackTrace();
						mDoctorsListeners.finishBroadcast();
					} finally {
						// Runs on both outcomes, so the lock is freed and the loop ends even when
						// a listener call fails.
						dataAccessControl.unlockReadWrite();
						isNeedWait = false;
					}
					}
				} else {
					c++;
					try {
						Thread.sleep(33);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// About 400 × 33 ms (13 s) of unreadable state before falling back to the
					// database.
					if (c > 400) {
						isNeedWait = false;
						get_DoctorByIdFromDB(doctorsDataSource, id);
					}
				}
			} else {
				c++;
				try {
					Thread.sleep(43);
					sync(doctorsDataSource, mDoctorsNowN, 200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (c > 320) {
					isNeedWait = false;
					get_DoctorByIdFromDB(doctorsDataSource, id);
				}
			}
		}
	}

	/**
	 * Runs outside the read-write lock and calls getDoctorById once per listener, so N listeners
	 * mean N database reads.
	 */
	private void get_DoctorByIdFromDB(DoctorsDataSource doctorsDataSource, String id) {
		synchronized (mDoctorsListeners) {
		try {
			int N = mDoctorsListeners.beginBroadcast();
			Log.d(TAG_DEBUG, "mDoctorsListeners N = "+N);
			for (int i=0; i<N; i++) {
				Log.d(TAG_DEBUG, "index="+i);
				mDoctorsListeners.getBroadcastItem(i).onDoctorLoaded(doctorsDataSource.getDoctorById(id));
			}
			mDoctorsListeners.finishBroadcast();
		} catch (RemoteException e) {
			e.printStackTrace();
			mDoctorsListeners.finishBroadcast();
		}
		}
	}

	/**
	 * Waits until the control is both readable and writable before locking. It polls every 118 ms,
	 * and after 300 tries (about 35 s) it writes without taking the lock. refresh() is called
	 * after the write on both paths.
	 */
	private void add_Doctor(DoctorsDataSource doctorsDataSource, Doctor doctor) {
		boolean isNeedWait = true;
		int c = 0;
		while (isNeedWait) {
			if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
				dataAccessControl.lockReadWrite();
				doctorsDataSource.createDoctor(doctor);
				dataAccessControl.refresh();
				dataAccessControl.unlockReadWrite();
				isNeedWait = false;
				Log.d(TAG_DEBUG, "added");
			} else {
				c++;
				try {
					Thread.sleep(118);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (c > 300) {
					isNeedWait = false;
					doctorsDataSource.createDoctor(doctor);
					dataAccessControl.refresh();
				}
			}
		}
	}

	/**
	 * Same pattern as add_Doctor, polling every 108 ms (about 32 s before the unlocked write).
	 */
	private void update_Doctor(DoctorsDataSource doctorsDataSource, Doctor doctor) {
		boolean isNeedWait = true;
		int c = 0;
		while (isNeedWait) {
			if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
				dataAccessControl.lockReadWrite();
				doctorsDataSource.updateDoctor(doctor);
				dataAccessControl.refresh();
				dataAccessControl.unlockReadWrite();
				isNeedWait = false;
			} else {
				c++;
				try {
					Thread.sleep(108);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (c > 300) {
					isNeedWait = false;
					doctorsDataSource.updateDoctor(doctor);
					dataAccessControl.refresh();
				}
			}
		}
	}

	/**
	 * Same pattern with a 98 ms poll (about 29 s). Only the locked path also removes the doctor
	 * from mDoctorsMapNow; Prev and Next keep it until the windows are rebuilt.
	 */
	private void delete_Doctor(DoctorsDataSource doctorsDataSource, Doctor doctor) {
		boolean isNeedWait = true;
		int c = 0;
		while (isNeedWait) {
			if (dataAccessControl.isReadable && dataAccessControl.isWritable) {
				dataAccessControl.lockReadWrite();
				doctorsDataSource.deleteDoctor(doctor);
				mDoctorsMapNow.remove(doctor._id);
				dataAccessControl.refresh();
				dataAccessControl.unlockReadWrite();
				isNeedWait = false;
			} else {
				c++;
				try {
					Thread.sleep(98);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (c > 300) {
					isNeedWait = false;
					doctorsDataSource.deleteDoctor(doctor);
					dataAccessControl.refresh();
				}
			}
		}
	}

	private void sync(DoctorsDataSource doctorsDataSource, long startPos, long count) {
		// startSync() runs on the caller's thread before the worker starts, so the worker runs
		// only when a flag asked for it.
		if (dataAccessControl.isNeedSync || dataAccessControl.isNeedRefresh) {
			dataAccessControl.startSync();
			Thread thr = new Thread(new DoctorsWorker(doctorsDataSource, startPos, count));
			thr.start();
			Log.d(TAG_DEBUG, "sync(startPos="+startPos+", count="+count+") thread started");
		}
	}

	/**
	 * The worker is static and works on the static windows. Those windows are shared by every
	 * DoctorsManager, and each constructor replaces the access control they all use. Each worker
	 * keeps the data source it was started with.
	 */
	private static final class DoctorsWorker implements Runnable {
		private final DoctorsDataSource doctorsDataSource;
		private long startPos;
		private long count;

		public DoctorsWorker(DoctorsDataSource doctorsDataSource, long startPos, long count) {
			this.doctorsDataSource = doctorsDataSource;
			this.startPos = startPos;
			this.count = count;
		}

		/**
		 * Waits up to 91 × 104 ms (about 9.5 s) for isWritable and then calls failedSync(). While
		 * holding the lock it reads the table size first, so the range check below uses the
		 * current total.
		 */
		@Override
		public void run() {
			boolean isNeedWait = true;
			int c = 0;
			while (isNeedWait) {
				if (dataAccessControl.isWritable) {
					Log.d(TAG_DEBUG, "isWritable");
					dataAccessControl.lockReadWrite();
					mDoctorsCount = doctorsDataSource.getDoctorsListSize();
					// Window matching uses start positions only; a window already loaded keeps its
					// contents even if count differs from the count that built it.
					if (startPos != 0) {
						Log.d(TAG_DEBUG, "else1 START POS>0");
						if (startPos < mDoctorsCount) {
							Log.d(TAG_DEBUG, "START_POS - OK");
							if (dataAccessControl.isNeedRefresh) {
								Log.d(TAG_DEBUG, "needRefresh");
								mDoctorsMapPrev.clear();
								mDoctorsMapNow.clear();
								mDoctorsMapNext.clear();
								// The previous start can go negative. Example: startPos 100 with
								// count 200 passes -100 to getPartDoctors.
								mDoctorsPrevN = startPos - count;
								mDoctorsNowN = startPos;
								mDoctorsNextN = startPos + count;
								mDoctorsMapPrev.putAll(doctorsDataSource.getPartDoctors(mDoctorsPrevN, count));
								mDoctorsMapNow.putAll(doctorsDataSource.getPartDoctors(mDoctorsNowN, count));
								mDoctorsMapNext.putAll(doctorsDataSource.getPartDoctors(mDoctorsNextN, count));
								dataAccessControl.refreshed();
								Log.d(TAG_DEBUG, "LIST CREATED!!!"
										+ "<SYNC needRefresh> <S Prev>=" + mDoctorsPrevN
										+ "<S Now>=" + mDoctorsNowN
										+ "<S Next>=" + mDoctorsNextN);
							} else {
								Log.d(TAG_DEBUG, "noNeedRefresh");
								// Sliding left reuses two loaded windows and fetches one page.
								// Example with count 200 and windows 200/400/600: startPos 200
								// gives Next 400 (old Now), Now 200 (old Prev), and a fetched Prev
								// at 0.
								if (startPos == mDoctorsPrevN) { // go left
									Log.d(TAG_DEBUG, "move previous to now");
									mDoctorsMapNext.clear();
									mDoctorsNextN = mDoctorsNowN;
									mDoctorsMapNext.putAll(mDoctorsMapNow);
									mDoctorsMapNow.clear();
									mDoctorsNowN = mDoctorsPrevN;
									mDoctorsMapNow.putAll(mDoctorsMapPrev);
									mDoctorsMapPrev.clear();
									mDoctorsPrevN = startPos - count;
									mDoctorsMapPrev.putAll(doctorsDataSource.getPartDoctors(mDoctorsPrevN, count));
								} else if (startPos == mDoctorsNextN) { // go right
									Log.d(TAG_DEBUG, "move next to now");
									mDoctorsMapPrev.clear();
									mDoctorsPrevN = mDoctorsNowN;
									mDoctorsMapPrev.putAll(mDoctorsMapNow);
									mDoctorsMapNow.clear();
									mDoctorsNowN = mDoctorsNextN;
									mDoctorsMapNow.putAll(mDoctorsMapNext);
									mDoctorsMapNext.clear();
									mDoctorsNextN = startPos + count;
									mDoctorsMapNext.putAll(doctorsDataSource.getPartDoctors(mDoctorsNextN, count));
								} else {
									Log.d(TAG_DEBUG, "create new lists");
									mDoctorsMapPrev.clear();
									mDoctorsMapNow.clear();
									mDoctorsMapNext.clear();
									mDoctorsPrevN = startPos - count;
									mDoctorsNowN = startPos;
									mDoctorsNextN = startPos + count;
									mDoctorsMapPrev.putAll(doctorsDataSource.getPartDoctors(mDoctorsPrevN, count));
									mDoctorsMapNow.putAll(doctorsDataSource.getPartDoctors(mDoctorsNowN, count));
									mDoctorsMapNext.putAll(doctorsDataSource.getPartDoctors(mDoctorsNextN, count));
								}
							}
							dataAccessControl.refreshed();
							dataAccessControl.unlockReadWrite();
							dataAccessControl.finishSync();
							isNeedWait = false;
						} else {
							// startPos at or past the total: the windows are left untouched, and
							// failedSync() reports the failure to waiting readers through the
							// shared control.
							Log.d(TAG_DEBUG, "INCORRECT START_POS>COUNT!!");
							dataAccessControl.unlockReadWrite();
							dataAccessControl.failedSync();
							isNeedWait = false;
						}
					} else {
						// Position 0 has no previous page, so Prev stays empty with start -1.
						// Example with count 200: Now starts at 0 and Next at 200.
						Log.d(TAG_DEBUG, "if1 START POS=0");
						mDoctorsMapPrev.clear();
						mDoctorsMapNow.clear();
						mDoctorsMapNext.clear();
						mDoctorsPrevN = -1;
						mDoctorsNowN = 0;
						mDoctorsNextN = count;
						mDoctorsMapNow.putAll(doctorsDataSource.getPartDoctors(mDoctorsNowN, count));
						mDoctorsMapNext.putAll(doctorsDataSource.getPartDoctors(mDoctorsNextN, count));
						dataAccessControl.refreshed();
						dataAccessControl.unlockReadWrite();
						dataAccessControl.finishSync();
						Log.d(TAG_DEBUG, "DOCTOR LIST CREATED");
						isNeedWait = false;
					}
				} else {
					Log.d(TAG_DEBUG, "isNOTWritable");
					c++;
					try {
						Log.e(TAG_DEBUG, "DoctorsWorker WAITED");
						Thread.sleep(104);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (c > 90) {
						isNeedWait = false;
						Log.e(TAG_DEBUG, "DoctorsWorker DOCTOR LIST NOT CREATED");
						dataAccessControl.failedSync();
					}
				}
			}
			Log.e(TAG_DEBUG, "DoctorsWorker DOCTORS Count="+mDoctorsCount);
			Log.e(TAG_DEBUG, "Prev = "+ mDoctorsMapPrev.size()
					+ " Now = " + mDoctorsMapNow.size()
					+ " Next = " + mDoctorsMapNext.size());
		}
	}
	/**
	 * Orders by surname concatenated with name, ignoring case. Example: "smith"+"anna" gives
	 * "smithanna" and "Smith"+"Bob" gives "SmithBob", so Anna sorts first. A null part
	 * concatenates as "null".
	 */
	private class IgnoreCaseComparator implements Comparator<Doctor> {
		@Override
		public int compare(Doctor strA, Doctor strB) {
			return (strA.soname+strA.name).compareToIgnoreCase(strB.soname+strB.name);
		}
	}
}
