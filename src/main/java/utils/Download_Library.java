/*
 * Downloads books for an offline library and drives their progress views. Start records a book's
 * details and its views as one entry in four parallel lists, all at the same index, and queues a
 * BookToDownload task on a one-thread executor. That task asks the server for the book's details,
 * records the download, then queues either one Downloads task per page or one task for a whole
 * PDF. Each Downloads task posts OnPost runnables through the handler, which find the book's entry
 * by id, update its views, and remove the entry from all four lists when the book ends. ResumeView
 * swaps in fresh views for an entry still in the lists.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.filippudak.ProgressPieView.ProgressPieView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mono.database.DownloadData;
import mono.global.InitialParams;
import mono.mbookstore.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Download_Library {

	/**
	 * One worker thread, so the details task and every page task run one at a time, in the order
	 * submitted. A book's page tasks are queued only once its details arrive, so they come after
	 * anything queued earlier; a second Start's details fetch can run before the first book's
	 * pages.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);
	/**
	 * Bound to the Looper of the thread that builds this object, and Handler() throws if that
	 * thread has none. Every OnPost runs on that thread, and Start and ResumeView change the same
	 * lists, so they belong on that thread too.
	 */
	private Handler handler = new Handler();
	private FileCache fileCache;
	private Context context;
	private InitialParams initialParams;
	/**
	 * Entry i of this list and of the three view lists below describe the same book; every add,
	 * set and remove is made on all four at once to keep the indexes aligned.
	 */
	ArrayList<HashMap<String, String>> arrayListString = new ArrayList<HashMap<String, String>>();
	/**
	 * The last entry built by Start or ResumeView; BookToDownload's constructor reads it, so Start
	 * must build it just before submitting.
	 */
	HashMap<String, String> hashMapString;
	ArrayList<HashMap<String, ProgressPieView>> arrayListProgressPieView = new ArrayList<HashMap<String, ProgressPieView>>();
	HashMap<String, ProgressPieView> hashMapProgressPieView;
	ArrayList<HashMap<String, Button>> arrayListButton = new ArrayList<HashMap<String, Button>>();
	HashMap<String, Button> hashMapButton;
	ArrayList<HashMap<String, ImageView>> arrayListImageView = new ArrayList<HashMap<String, ImageView>>();
	HashMap<String, ImageView> hashMapImageView;
	private SharedPreferences sharedPreferences;
	private int UserId = 0;
	public String MainKEY = "mBookStore";
	private DownloadData downloadData;
	private String DeviceId = null;

	public Download_Library(Context context) {

		this.context = context;
		downloadData = new DownloadData(context);
		fileCache = new FileCache();
		sharedPreferences = context.getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
		// The stored id is a string; a non-numeric value makes parseInt throw
		// NumberFormatException here.
		UserId = Integer.parseInt(sharedPreferences.getString("user_id", "0"));
		// String.valueOf turns a null device id into the text "null" rather than failing.
		DeviceId = String.valueOf(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		// The cast needs the app's Application class to be InitialParams, otherwise it throws
		// ClassCastException.
		initialParams = (InitialParams) context.getApplicationContext();
	}

	public ArrayList<HashMap<String, String>> getList() {

		// The live list, not a copy; it changes on the handler's thread as books start and finish.
		return arrayListString;
	}

	/*
	 * Start Download Library/Book
	 */
	public void Start(int UserID, int BookID, String BookName, String BookSale, String BookThumb, ProgressPieView progressPieView, Button btnRead,
			Button btnReadOnline, ImageView coverLibrary, ImageView tagLibrary) {
		// A new map each time, since the previous one now sits in the list and is held by its own
		// task.
		hashMapString = new HashMap<String, String>();
		hashMapString.put("UserID", String.valueOf(UserID));
		hashMapString.put("BookID", String.valueOf(BookID));
		hashMapString.put("BookName", BookName);
		hashMapString.put("BookSale", BookSale);
		hashMapString.put("BookThumb", BookThumb);
		arrayListString.add(hashMapString);
		hashMapProgressPieView = new HashMap<String, ProgressPieView>();
		hashMapProgressPieView.put("ProgressPieView", progressPieView);
		arrayListProgressPieView.add(hashMapProgressPieView);
		hashMapButton = new HashMap<String, Button>();
		hashMapButton.put("btnRead", btnRead);
		hashMapButton.put("btnReadOnline", btnReadOnline);
		arrayListButton.add(hashMapButton);
		hashMapImageView = new HashMap<String, ImageView>();
		hashMapImageView.put("coverLibrary", coverLibrary);
		hashMapImageView.put("tagLibrary", tagLibrary);
		arrayListImageView.add(hashMapImageView);

		// Each call queues one details task for this book only; the task picks its entry from
		// hashMapString, set above.
		executorService.submit(new BookToDownload(arrayListString, arrayListProgressPieView, arrayListButton, arrayListImageView));
	}

	/*
	 * Stop Download Library/Book
	 */
	public void Stop() {

		// Interrupts the running task and drops every queued one; afterwards the executor takes no
		// more tasks, so a later Start's submit throws RejectedExecutionException. Entries already
		// in the lists stay.
		executorService.shutdownNow();
	}

	/**
	 * Fetches one page into the cache file for that book and page, returning page when written and
	 * -1 otherwise. A response whose length is unknown, which getContentLength reports as -1, or
	 * zero counts as a failure and creates no file.
	 */
	private int getFile(int bookID, int page, String full_path) {

		int Page = page;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;

		try {

			// Initial
			URL imageUrl = new URL(full_path);
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			// Thirty seconds for connecting and for each read, so a stalled page ends as a failure
			// rather than holding the single worker.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			// Asking for the length opens the connection and reads the headers, so connection
			// errors surface here and land in the catch.
			int lengthOfFile = conn.getContentLength();
			if (lengthOfFile > 0) {
				Log.e("Check", "Page " + page + " Length " + lengthOfFile);
				File file = fileCache.MakeFile(context, bookID, page);

				// Read Data from url to file
				inputStream = conn.getInputStream();
				fileOutputStream = new FileOutputStream(file);
				Utils.CopyStream(inputStream, fileOutputStream);
				conn.disconnect();
			} else {
				Page = -1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A page that fails is reported as failed; the part written of it is removed, so a
			// resume does not count it as on the device.
			if (fileOutputStream != null) {
				fileCache.MakeFile(context, bookID, page).delete();
			}
			Page = -1;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return Page;
	}

	/**
	 * Resume Download Library/Book
	 */
	public void ResumeView(int UserID, int BookID, String BookName, String BookSale, String BookThumb, ProgressPieView progressPieView, Button btnRead,
			Button btnReadOnline, ImageView coverLibrary, ImageView tagLibrary) {

		// Search From array
		if (arrayListString != null) {
			// Every entry with this BookID gets the new views at its old index, so OnPost posts
			// still pending for the book update these views. Nothing is queued here; the book's
			// existing tasks carry on.
			for (int i = 0; i < arrayListString.size(); i++) {
				Log.e("TAG", "Center Loop");
				if (arrayListString.get(i).get("BookID").equals(String.valueOf(BookID))) {

					// Set View
					progressPieView.setVisibility(View.VISIBLE);

					hashMapString = new HashMap<String, String>();
					hashMapString.put("UserID", String.valueOf(UserID));
					hashMapString.put("BookID", String.valueOf(BookID));
					hashMapString.put("BookName", BookName);
					hashMapString.put("BookSale", BookSale);
					hashMapString.put("BookThumb", BookThumb);
					// set, not add, keeps the four lists the same length and aligned.
					arrayListString.set(i, hashMapString);
					hashMapProgressPieView = new HashMap<String, ProgressPieView>();
					hashMapProgressPieView.put("ProgressPieView", progressPieView);
					arrayListProgressPieView.set(i, hashMapProgressPieView);
					hashMapButton = new HashMap<String, Button>();
					hashMapButton.put("btnRead", btnRead);
					hashMapButton.put("btnReadOnline", btnReadOnline);
					arrayListButton.set(i, hashMapButton);
					hashMapImageView = new HashMap<String, ImageView>();
					hashMapImageView.put("coverLibrary", coverLibrary);
					hashMapImageView.put("tagLibrary", tagLibrary);
					arrayListImageView.set(i, hashMapImageView);
				}
			}
		}
	}

	/**
	 * Fetches one book's details from the server, records the download, and queues its page or
	 * file tasks on the same executor, behind anything queued before. Any exception, from the
	 * request, the JSON or the parsing, is reported as a failed book.
	 */
	private class BookToDownload implements Runnable {

		ArrayList<HashMap<String, String>> arrayListString;
		ArrayList<HashMap<String, ProgressPieView>> arrayListProgressPieView;
		ArrayList<HashMap<String, Button>> arrayListButton;
		ArrayList<HashMap<String, ImageView>> arrayListImageView;
		String name = null;
		String path = null;
		String date = null;
		int startPage;
		int total_page;
		String fileType;
		// This task's book: the entry Start has just added. The worker reads only this entry,
		// never the lists, which the UI thread changes.
		HashMap<String, String> book;

		public BookToDownload(ArrayList<HashMap<String, String>> arrayListString, ArrayList<HashMap<String, ProgressPieView>> arrayListProgressPieView,
				ArrayList<HashMap<String, Button>> arrayListButton, ArrayList<HashMap<String, ImageView>> arrayListImageView) {
			this.book = hashMapString;
			this.arrayListString = arrayListString;
			this.arrayListProgressPieView = arrayListProgressPieView;
			this.arrayListButton = arrayListButton;
			this.arrayListImageView = arrayListImageView;
		}

		@Override
		public void run() {

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			String userIdText = String.valueOf(book.get("UserID"));
			postParameters.add(new BasicNameValuePair("user_id", userIdText));
			String bookIdText = String.valueOf(book.get("BookID"));
			postParameters.add(new BasicNameValuePair("book_id", bookIdText));
			String actionText = "download";
			postParameters.add(new BasicNameValuePair("action", actionText));
			String platformText = "Android";
			postParameters.add(new BasicNameValuePair("platform", platformText));
			String macAddressText = String.valueOf(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
			postParameters.add(new BasicNameValuePair("mac_address", macAddressText));
			String response = null;
			try {
				response = CustomHttpClient.executeHttpPost("https://www.shop.example/application-download_pdf_v1", postParameters);

				// A null response ends the task with nothing posted, so the book's entry stays in
				// the lists.
				if (response != null) {

					Log.e("RES", "" + response);

					// Set Data
					JSONArray jArray = new JSONArray(response);
					// Only the first object of the returned array is used; a missing key makes
					// getString throw, which the catch turns into a failed book.
					JSONObject json_data = jArray.getJSONObject(0);
					name = json_data.getString("name");
					path = json_data.getString("path");
					date = json_data.getString("download_date");
					// The page count comes as a string and is parsed; for a PDF it is still
					// recorded, but the download goes as one file.
					total_page = Integer.parseInt(json_data.getString("page"));
					fileType = json_data.getString("file_type");
					Log.e("File Type", fileType);
					// Stays 0 unless the type is exactly "pdf".
					int fileSize = 0;
					if (fileType.equals("pdf")) {
						fileSize = FileCache.getFileSize(path);
					}

					// Set Download States
					downloadData.add(
							Integer.parseInt(book.get("UserID")),
							Integer.parseInt(book.get("BookID")),
							book.get("BookName"),
							total_page,
							book.get("BookSale"),
							book.get("BookThumb"),
							1,
							date,
							String.valueOf(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
									.getDeviceId()), fileType, fileSize);

					// Check Resume Page if not pdf file
					if (!fileType.equals("pdf")) {
						// CheckResume gives the page to begin with; a result of 0 becomes page 1.
						// If it returns 37 for a 120-page book, pages 37 to 120 are queued, 84
						// tasks.
						CheckResume checkResume = new CheckResume(context);
						startPage = checkResume.Book(Integer.parseInt(book.get("BookID")), total_page);
						if (startPage == 0) {
							startPage = 1;
						}
						Log.d("startPage => ", "" + startPage);
						Log.d("total_page => ", "" + total_page);

						// Submit Thread Single Page to Executor
						for (int page = startPage; page <= total_page; page++) {

							String full_path;

							// Names starting with "p" use zero-padded four-digit page files: page
							// 7 becomes path + "/page0007_i1", page 42 "page0042_i1", page 1234
							// "page1234_i1". Other names use the bare number, path + "/7".
							if (name.substring(0, 1).equals("p")) {

								String page_text = null;
								if (page < 10) {
									page_text = "000" + page;
								} else if (page < 100) {
									page_text = "00" + page;
								} else if (page < 1000) {
									page_text = "0" + page;
								} else {
									page_text = page + "";
								}
								full_path = path + "/page" + page_text + "_i1";

							} else {
								full_path = path + "/" + page;
							}
							// Each page gets its own task; with one worker thread, pages download
							// in order and the page equal to total_page finishes last, which
							// OnPost treats as the end of the book.
							executorService.submit(new Downloads(Integer.parseInt(book.get("BookID")), page, total_page, full_path, arrayListString,
									arrayListProgressPieView, arrayListButton, arrayListImageView));
						}
					} else {

						// A PDF is one task with page and total_page both 0, which sends Downloads
						// and OnPost down their whole-file branch.
						executorService.submit(new Downloads(Integer.parseInt(book.get("BookID")), 0, 0, path, arrayListString, arrayListProgressPieView,
								arrayListButton, arrayListImageView));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The book's details did not come: its entry goes, so the next book gets its own.
				handler.post(new OnPost(false, Integer.parseInt(book.get("BookID")), 0, 0, 0, arrayListString, arrayListProgressPieView,
						arrayListButton, arrayListImageView));
			}
		}
	}

	/**
	 * Runs on the worker: either one page via getFile, or a whole PDF streamed into the book's
	 * page-1 cache file with percentage updates. It never touches the lists itself; it only hands
	 * them to OnPost on the handler's thread.
	 */
	private class Downloads implements Runnable {

		ArrayList<HashMap<String, String>> arrayListString;
		ArrayList<HashMap<String, ProgressPieView>> arrayListProgressPieView;
		ArrayList<HashMap<String, Button>> arrayListButton;
		ArrayList<HashMap<String, ImageView>> arrayListImageView;
		int bookID;
		int page;
		int total_page;
		String full_path;

		public Downloads(int bookID, int page, int total_page, String full_path, ArrayList<HashMap<String, String>> arrayListString,
				ArrayList<HashMap<String, ProgressPieView>> arrayListProgressPieView, ArrayList<HashMap<String, Button>> arrayListButton,
				ArrayList<HashMap<String, ImageView>> arrayListImageView) {
			this.bookID = bookID;
			this.page = page;
			this.total_page = total_page;
			this.arrayListString = arrayListString;
			this.arrayListProgressPieView = arrayListProgressPieView;
			this.arrayListButton = arrayListButton;
			this.arrayListImageView = arrayListImageView;
			this.full_path = full_path;
		}

		@Override
		public void run() {

			// total_page 0 marks the whole-file case queued for a PDF.
			if (total_page != 0) {
				int Page = getFile(bookID, page, full_path);
				Log.d("Page", "" + Page);
				Boolean status = true;
				// A failed page still posts, so the last page ends the book's entry even when it
				// fails.
				if (Page == -1) {
					status = false;
				}

				// page carries the number just handled, not a count of pages done; for a resumed
				// book the pie shows the position reached.
				handler.post(new OnPost(status, bookID, page, total_page, 0, arrayListString, arrayListProgressPieView, arrayListButton,
						arrayListImageView));
			} else {

				// A PDF is stored as page 1 of the book in the cache.
				File file = fileCache.MakeFile(context, bookID, 1);
				try {

					URL url = new URL(full_path);
					URLConnection conection = url.openConnection();
					// A length of 0 makes the division below throw ArithmeticException, which the
					// general catch handles as a failed download.
					conection.connect();
					// getting file length
					int lenghtOfFile = conection.getContentLength();

					// openStream makes a second request for the body; the first connection only
					// supplied the length.
					InputStream input = new BufferedInputStream(url.openStream(), 8192);
					OutputStream output = new FileOutputStream(file);

					byte data[] = new byte[1024];
					long total = 0;
					int count;
					int Percentage = 0;
					int OldPercentage = 0;
					while ((count = input.read(data)) != -1) {
						Log.e("Total", String.valueOf(total));
						total += count;
						// Long arithmetic keeps total * 100 from overflowing on large files;
						// 2,621,440 of 10,485,760 bytes gives 25.
						Percentage = (int) ((total * 100) / lenghtOfFile);
						// Posts only when the whole percent changes, at most one post per step up
						// to 100, rather than one per 1 KB read; 0 is never posted since both
						// start at 0.
						if (Percentage != OldPercentage) {
							handler.post(new OnPost(true, bookID, 0, 0, Percentage, arrayListString, arrayListProgressPieView, arrayListButton,
								arrayListImageView));
							OldPercentage = Percentage;
						}

						output.write(data, 0, count);
					}

					output.flush();
					output.close();
					input.close();

				} catch (InterruptedIOException e) {
					// SocketTimeoutException is a subclass and lands here as well: the partial
					// file is removed, but no update is posted, so the entry and its visible pie
					// stay.
					Log.e("TAG", e.getMessage());
					file.delete();
				} catch (Exception e) {
					Log.e("TAG", String.valueOf(e.getMessage()));
					e.printStackTrace();
					// The partial file goes and the book's entry with it; the book is not readable.
					file.delete();
					handler.post(new OnPost(false, bookID, 0, 0, 0, arrayListString, arrayListProgressPieView, arrayListButton,
							arrayListImageView));
				}
			}
		}
	}

	/**
	 * Runs on the handler's thread and is the only code that removes entries from the lists. Each
	 * post carries its book's id and either a page result (total_page above 0) or a whole-file
	 * percentage (total_page 0).
	 */
	private class OnPost implements Runnable {

		Boolean status;
		int bookID;
		int page;
		int total_page;
		int Percentage;
		ArrayList<HashMap<String, String>> arrayListString;
		ArrayList<HashMap<String, ProgressPieView>> arrayListProgressPieView;
		ArrayList<HashMap<String, Button>> arrayListButton;
		ArrayList<HashMap<String, ImageView>> arrayListImageView;

		public OnPost(Boolean status, int bookID, int page, int total_page, int Percentage, ArrayList<HashMap<String, String>> arrayListString,
				ArrayList<HashMap<String, ProgressPieView>> arrayListProgressPieView, ArrayList<HashMap<String, Button>> arrayListButton,
				ArrayList<HashMap<String, ImageView>> arrayListImageView) {

			this.status = status;
			this.bookID = bookID;
			this.page = page;
			this.total_page = total_page;
			this.Percentage = Percentage;
			this.arrayListString = arrayListString;
			this.arrayListProgressPieView = arrayListProgressPieView;
			this.arrayListButton = arrayListButton;
			this.arrayListImageView = arrayListImageView;
		}

		@Override
		public void run() {

			// This post's book: its own entry, as the lists hold one entry per book in the queue.
			// A failure that comes after the book was done finds none.
			int index = 0;
			while (index < arrayListString.size() && !arrayListString.get(index).get("BookID").equals(String.valueOf(bookID))) {
				index++;
			}
			if (index == arrayListString.size()) {
				return;
			}
			arrayListProgressPieView.get(index).get("ProgressPieView").setVisibility(View.VISIBLE);
			if (total_page != 0) {
				// A page that failed (status false) shows no progress.
				if (status) {
					arrayListProgressPieView.get(index).get("ProgressPieView").setMax(total_page);
					arrayListProgressPieView.get(index).get("ProgressPieView").setProgress(page);

					// Page 3 of 8 gives 37.5, shown as "37.50 %"; page 1 of 200 gives 0.5, shown
					// as "00.50 %" because the pattern pads to two integer digits.
					double percentage = (((double) page / (double) total_page) * 100);
					DecimalFormat decimalFormat = new DecimalFormat("00.00");
					arrayListProgressPieView.get(index).get("ProgressPieView").setText(decimalFormat.format(percentage) + " %");
				}
				// Taken for the last page whether or not it succeeded, so the entry leaves the
				// lists once the last page's post arrives.
				if (total_page == page) {
					arrayListProgressPieView.get(index).get("ProgressPieView").setVisibility(View.GONE);
					// Readable only with every page on the device; after a failed page the book is
					// left to be resumed.
					if (new CheckResume(context).Book(bookID, total_page) == total_page) {
						arrayListButton.get(index).get("btnReadOnline").setVisibility(View.GONE);
						arrayListImageView.get(index).get("coverLibrary").setVisibility(View.GONE);
						arrayListImageView.get(index).get("tagLibrary").setImageDrawable(context.getResources().getDrawable(R.drawable.rank_offline));
						arrayListButton.get(index).get("btnRead").setText(context.getResources().getString(R.string.bd_Read));
						arrayListButton.get(index).get("btnRead").setClickable(true);
					}

					// Remove Array
					arrayListString.remove(index);
					arrayListProgressPieView.remove(index);
					arrayListButton.remove(index);
					arrayListImageView.remove(index);
				}
			} else {

				// The whole-file case: Percentage comes from Downloads as 1 to 100, or as 0 with
				// status false on a failure.
				arrayListProgressPieView.get(index).get("ProgressPieView").setMax(100);
				arrayListProgressPieView.get(index).get("ProgressPieView").setProgress(Percentage);
				arrayListProgressPieView.get(index).get("ProgressPieView").setText(String.valueOf(Percentage) + " %");
				// status false: the download failed, and the book is not readable.
				if (Percentage == 100 || !status) {
					arrayListProgressPieView.get(index).get("ProgressPieView").setVisibility(View.GONE);
					if (status) {
						arrayListButton.get(index).get("btnReadOnline").setVisibility(View.GONE);
						arrayListImageView.get(index).get("coverLibrary").setVisibility(View.GONE);
						arrayListImageView.get(index).get("tagLibrary").setImageDrawable(context.getResources().getDrawable(R.drawable.rank_offline));
						arrayListButton.get(index).get("btnRead").setText(context.getResources().getString(R.string.bd_Read));
						arrayListButton.get(index).get("btnRead").setClickable(true);
					}

					// Remove Array
					arrayListString.remove(index);
					arrayListProgressPieView.remove(index);
					arrayListButton.remove(index);
					arrayListImageView.remove(index);
				}
			}
		}
	}
}
