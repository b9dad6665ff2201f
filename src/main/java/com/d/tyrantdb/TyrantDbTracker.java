/*
 * Builds identify and event payloads as JSON and POSTs them, URL-encoded, to a base URL plus a
 * page name. init must succeed first: it sets the account, optional module, a storage key from
 * account, category and debug flag, and a single-thread executor, and the tracking calls log and
 * do nothing while the account is null. The identify is held in memory and persisted in shared
 * preferences and a LocalStorage. autoIdentify restores it from those, preferences first, or
 * generates a random UUID.
 */
package com.d.tyrantdb;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.analytics.storage.LocalStorage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TyrantDbTracker {
	/**
	 * A system property named tyrantdb.url overrides the default; send appends the page name with
	 * no separator, so an override needs its own trailing slash.
	 */
	private static String BASE_URL = System.getProperty("tyrantdb.url", "https://e.tapdb.net/");
	private String storageName = "__tyrantdb_sdstorage__";
	private String storageKey;
	private LocalStorage storage;
	private String account;
	private String identify;
	private String module;
	private boolean debugMode;
	private SharedPreferences sharedPreferences;

	private byte[] readBuffer = new byte[255];
	/**
	 * Null until init succeeds; one worker with a FIFO unbounded queue, so requests go out one at
	 * a time in submission order.
	 */
	private ThreadPoolExecutor executor;

	/**
	 * Returns null when either part is empty; otherwise account "app", category "main" and debug
	 * on give "__tyrantdb__app__main__1__".
	 */
	private String buildStorageKey(String account, String category,
			boolean debugMode) {
		if (account == null || account.length() == 0 || category == null
				|| category.length() == 0) {
			return null;
		} else {
			return "__tyrantdb__" + account + "__" + category + "__"
					+ (debugMode ? "1" : "0") + "__";
		}
	}

	private void send(JSONObject object, String pageName) {
		try {
			// URLEncoder writes spaces as '+' and real plus signs as %2B, so only spaces become
			// %20: {"a":"b c"} becomes %7B%22a%22%3A%22b%20c%22%7D.
			final byte[] bytes = URLEncoder.encode(object.toString(), "UTF-8")
					.replaceAll("\\+", "%20").getBytes("UTF-8");
			final String url = BASE_URL + pageName;
			// At 500 waiting tasks, shutdownNow interrupts the running request and discards the
			// queue, a fresh executor takes over, and this payload is dropped; a queueFullError
			// event is sent instead, but only if an identify is set.
			if (executor.getQueue().size() >= 500) {
				executor.shutdownNow();
				executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
						new LinkedBlockingQueue<Runnable>());
				trackEvent("queueFullError");
			} else {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						// Retries every 2 seconds until a 200 response or interruption
						while (!Thread.interrupted()) {
							InputStream input = null;
							OutputStream output = null;
							HttpURLConnection connection = null;
							try {
								connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
								connection.setReadTimeout(5000);
								connection.setDoOutput(true);
								connection.setUseCaches(false);
								connection.setRequestMethod("POST");
								connection
										.setFixedLengthStreamingMode(bytes.length);
								output = connection
										.getOutputStream();
								output.write(bytes);
								output.flush();
								input = connection
										.getInputStream();
								// The body is read to the end before the status is checked;
								// getInputStream throws for 4xx and 5xx, so those retry through
								// the IOException branch, while the else below covers other
								// non-200 codes.
								while (input.read(readBuffer) != -1)
									;
								if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
									return;
								} else {
									// shutdownNow interrupts the worker, so an interrupt during
									// the pause ends this request instead of retrying it.
									try {
										Thread.sleep(2000);
										continue;
									} catch (InterruptedException e) {
										return;
									}
								}
							} catch (IOException e) {
								log("Send tyrantdb http request error. Message: "
										+ e.getMessage());
								try {
									Thread.sleep(2000);
									continue;
								} catch (InterruptedException interrupted) {
									return;
								}
							} catch (Exception e) {
								log("Unknown error. Message: " + e.getMessage());
								try {
									Thread.sleep(2000);
									continue;
								} catch (InterruptedException interrupted) {
									return;
								}
							} finally {
								// Runs on every attempt, including continue and return, so each
								// retry starts with closed streams and a released connection.
								if (output != null) {
									try {
										output.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (input != null) {
									try {
										input.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								if (connection != null) {
									connection.disconnect();
								}
							}
						}
					}
				});
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			e.printStackTrace();
		}
	}

	private void log(String text) {
		Log.d("Tyrantdb", text);
	}

	private String generateId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Initialize tyrantdb track.
	 * 
	 * @param context
	 *            Application context
	 * @param account
	 *            Tyrantdb account, non-empty string needed.
	 * @param module
	 *            Default module name, could be null.
	 * @param category
	 *            Category, non-empty string needed.
	 * @param debugMode
	 *            Set to true if isDebug.
	 */
	public void init(Context context, String account, String module,
			String category, boolean debugMode) {
		// Checks run in the order account, category, context, and only the first problem is
		// logged; on any of them no field changes, so a first failed init leaves later calls
		// blocked on a null account.
		String errMsg = null;
		if (account == null || account.length() == 0) {
			errMsg = "Account is empty, need a nonempty string.";
		} else if (category == null || category.length() == 0) {
			errMsg = "Catogery is empty, need a nonempty string.";
		} else if (context == null) {
			errMsg = "Context is null, Tyrantdb will not work.";
		} else {
			this.debugMode = debugMode;
			if (this.debugMode) {
				// The "-debug" suffix goes only into the account sent as index; the storage key
				// below is built from the unsuffixed account, with the debug flag as its own part.
				this.account = account + "-debug";
			} else {
				this.account = account;
			}
			if (module != null && module.length() != 0) {
				this.module = module;
			}
			context = context.getApplicationContext();
			this.storage = new LocalStorage(storageName, context);
			this.storageKey = buildStorageKey(account, category, debugMode);
			this.sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			this.executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
			// Missing preferences are only logged; init still completes and the identify is then
			// persisted only in LocalStorage.
			if (sharedPreferences == null) {
				errMsg = "sharedPreferences is not avaliable, some infomation will be lost.";
			}
		}
		if (errMsg != null) {
			log(errMsg);
		}
	}

	/**
	 * Track a event
	 * 
	 * @param name
	 *            Event name.
	 */
	public void trackEvent(String name) {
		trackEvent(name, null, null, null);
	}

	public void identify(String identify, JSONObject properties) {
		identify(identify, properties, null, null);
	}

	/**
	 * Sets the identify and sends it with the given properties.
	 * 
	 * @param id
	 *            Identify name.
	 */
	public void identify(String id, JSONObject properties, String ip,
			String timestamp) {
		String errMsg = null;
		if (this.account == null) {
			errMsg = "Haven't set account yet, please call setAccount first.";
		} else if (((id == null || id.length() == 0) && (properties == null || properties
				.length() == 0))) {
			errMsg = "Identify and properties are both empty, will do nothing.";
		} else if ((id == null || id.length() == 0)
				&& this.identify == null) {
			errMsg = "Haven't set identify yet, please specify an identify first.";
		} else {
			if (id != null && id.length() != 0) {
				// Repeating the current id with no properties sends nothing; with properties it
				// sends again without rewriting storage.
				if (id.equals(this.identify)) {
					if (properties == null || properties.length() == 0) {
						return;
					}
				} else {
					this.identify = id;
					if (this.sharedPreferences != null) {
						// A new id is written to both stores under the same key so autoIdentify
						// and hasIdentify can read it back.
						this.sharedPreferences.edit()
								.putString(this.storageKey, this.identify)
								.commit();
					}
					this.storage.put(this.storageKey, this.identify);
				}
			}
			JSONObject object = new JSONObject();
			try {
				object.put("identify", this.identify);
				object.put("index", this.account);
				if (properties != null && properties.length() != 0) {
					object.put("properties", properties);
				}
				if (ip != null && ip.length() != 0) {
					object.put("ip", ip);
				}
				if (timestamp != null && timestamp.length() != 0) {
					object.put("timestamp", timestamp);
				}
				if (this.module != null) {
					object.put("module", this.module);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			send(object, "identify");
			return;
		}
		if (errMsg != null) {
			log(errMsg);
		}
	}

	/**
	 * Restores the stored identify, or generates one using
	 * {@link UUID#randomUUID()} if none is stored.
	 * 
	 * @param properties
	 *            A json object as properties.
	 */
	public void autoIdentify(JSONObject properties) {
		autoIdentify(properties, null, null);
	}

	public void autoIdentify(JSONObject properties, String ip, String timestamp) {
		String errMsg = null;
		if (this.account == null) {
			errMsg = "Haven't set account yet, please call setAccount first.";
		} else if (this.identify != null) {
			errMsg = "Already exists identify, will do nothing.";
		} else {
			String id = null;
			if (this.sharedPreferences != null) {
				try {
					id = this.sharedPreferences.getString(this.storageKey,
							null);
				} catch (ClassCastException e) {
					log("sharedPreferences data error, reset it.");
					this.sharedPreferences.edit().putString(this.storageKey,
							null).commit();
				}
			}
			if (id == null) {
				id = this.storage.get(this.storageKey);
			}
			// An empty stored id counts as missing, so a random UUID string is used, which
			// identify then persists.
			if(id == null || id.length() == 0) {
				id = generateId();
			}
			identify(id, properties, ip, timestamp);
		}
		if (errMsg != null) {
			log(errMsg);
		}
	}

	/**
	 * Checks the persisted stores, not the in-memory identify, and loads nothing into it; an empty
	 * stored string still counts as present.
	 */
	public boolean hasIdentify() {
		if (this.account == null) {
			log("Haven't set account yet, please call setAccount first.");
			return false;
		}
		String id = null;
		if (this.sharedPreferences != null) {
			try {
				id = this.sharedPreferences.getString(this.storageKey, null);
			} catch (ClassCastException e) {
				log("sharedPreferences data error, reset it.");
				this.sharedPreferences.edit().putString(this.storageKey, null)
						.commit();
			}
		}
		if (id == null) {
			id = this.storage.get(this.storageKey);
			return id != null;
		} else {
			return id != null;
		}
	}

	/**
	 * Null until identify or autoIdentify sets it; hasIdentify may return true while this is still
	 * null.
	 */
	public String getIdentify() {
		return this.identify;
	}

	public void trackEvent(String name, JSONObject properties) {
		trackEvent(name, properties, null, null);
	}

	/**
	 * Track an event with properties.
	 * 
	 * @param name
	 *            Event name.
	 * @param properties
	 *            A json object as properties.
	 */
	public void trackEvent(String name, JSONObject properties, String ip,
			String timestamp) {
		// Needs a prior init and identify; the payload mirrors identify's fields plus the event
		// name, leaving out empty optional values.
		String errMsg = null;
		if (this.account == null) {
			errMsg = "Haven't set account yet, please call setAccount first.";
		} else if (this.identify == null) {
			errMsg = "Haven't set identify yet, please call autoIdentify or identify first.";
		} else if (name == null || name.length() == 0) {
			errMsg = "Name is empty, will do nothing.";
		} else {
			JSONObject object = new JSONObject();
			try {
				object.put("identify", this.identify);
				object.put("index", this.account);
				object.put("name", name);
				if (properties != null && properties.length() != 0) {
					object.put("properties", properties);
				}
				if (ip != null && ip.length() != 0) {
					object.put("ip", ip);
				}
				if (timestamp != null && timestamp.length() != 0) {
					object.put("timestamp", timestamp);
				}
				if (this.module != null) {
					object.put("module", this.module);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			send(object, "event");
			return;
		}
		if (errMsg != null) {
			log(errMsg);
		}
	}

	public void identifyProperties(JSONObject properties) {
		// A null id sends these properties for the current identify, and is refused with a log
		// when none is held.
		identify(null, properties, null, null);
	}
}
