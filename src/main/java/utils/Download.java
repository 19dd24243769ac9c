/*
 * Downloads a book to the device and shows progress on a ProgressPieView. Start queues a
 * BookToDownload on a single-thread executor. That task asks the server about the book, records it
 * in DownloadData, then queues one Downloads task per page, or one for a whole pdf. With one
 * thread, page tasks run after the request task and in page order. Each task writes through
 * FileCache and posts an OnPost to the handler, which updates the views on the thread that built
 * this object.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.filippudak.ProgressPieView.ProgressPieView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mono.database.DownloadData;
import mono.global.InitialParams;
import mono.mbookstore.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Download {
	private Context context;
	private DownloadData downloadData;
	private FileCache fileCache;
	private ExecutorService executorService;
	private Handler handler;
	private int UserId=0;
	public String MainKEY="mBookStore";
	private String DeviceId=null;
	private SharedPreferences sharedPreferences;
	private InitialParams initialParams;
	/**
	 * Must run on a thread with a Looper, usually the UI thread, because new Handler() binds to
	 * the current thread and every view update is posted there. The user id is stored as text and
	 * parsed, defaulting to 0.
	 */
	public Download(Context context) {
		executorService=Executors.newFixedThreadPool(1);
		handler=new Handler();
		this.context=context;
		downloadData=new DownloadData(context);
		fileCache=new FileCache();
		sharedPreferences=context.getSharedPreferences(MainKEY, Context.MODE_PRIVATE);
		UserId=Integer.parseInt(sharedPreferences.getString("user_id", "0"));
		TelephonyManager tManager = (TelephonyManager) 
				context.getSystemService(Context.TELEPHONY_SERVICE); 
		DeviceId=String.valueOf(tManager.getDeviceId());
		initialParams=(InitialParams) context.getApplicationContext();
	}
	public void Start(int UserID,int BookID,String BookName,String BookSale, String BookThumb,ProgressPieView progressPieView,Button btnRead,Button btnReadOnline){
		executorService.submit(new BookToDownload(UserID, BookID, BookName, BookSale, BookThumb,
				progressPieView, btnRead, btnReadOnline));
	}
	/**
	 * shutdownNow interrupts the running task and drops every queued page. The executor then
	 * refuses work, so a later Start on this instance throws RejectedExecutionException.
	 */
	public void Stop(){
		executorService.shutdownNow();
	}
	/**
	 * Wraps one page's request with its views and queues it behind all tasks already submitted.
	 */
	private void queueDownload(int bookID,int Page,int TotalPage,String full_path,ProgressPieView progressPieView,
			Button btnRead,Button btnReadOnline,String fileType){
		UrlToDownload urlToDownload=new UrlToDownload(bookID, Page, TotalPage, full_path,progressPieView,btnRead,btnReadOnline,fileType);
		executorService.submit(new Downloads(urlToDownload));
	}
	// Returns the page, or -1 when the server reports no content for it or the page fails
	private int getFile(int bookID,int page,String full_path) {
		int lenghtOfFile=0;
		InputStream is=null;
		FileOutputStream os=null;
		try {
			URL imageUrl = new URL(full_path);
			HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setInstanceFollowRedirects(true);
					 lenghtOfFile=conn.getContentLength();
		// Only a positive Content-Length leads to a write. A length of 0, or -1 when unknown,
		// marks the page failed without creating a file.
		if(lenghtOfFile>0){			
		File file= fileCache.MakeFile(context,bookID,page);
				 is= conn.getInputStream();
				 os=new FileOutputStream(file);
				Utils.CopyStream(is, os);
				 conn.disconnect();
		}else{ page=-1; }				
				} catch (Exception e) {
					e.printStackTrace();
					// the part written of a failed page is removed, so a resume does not count it
					if(os!=null){ fileCache.MakeFile(context,bookID,page).delete(); }
					page=-1;
				} finally {
				    // Both streams are closed whether or not the copy finished; close failures are
				    // only printed.
				    if (is!=null) {
				    	try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				    }   
				    if (os!=null) {
				    	try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				    }
				}
		return page;
	}
	/**
	 * Built on the download thread and run on the handler's thread. A non-null status selects page
	 * mode. The int constructor leaves status null, which selects percentage mode for pdf.
	 */
	private class OnPost implements Runnable{
		UrlToDownload urlToDownload;
		Boolean status;
		int Percentage;
		public OnPost(UrlToDownload urlToDownload,Boolean status) {
			this.urlToDownload=urlToDownload;
			this.status=status;
		}
		public OnPost(UrlToDownload urlToDownload,int Percentage) {
			this.urlToDownload=urlToDownload;
			this.Percentage=Percentage;
		}
		@Override
		public void run() {
			if(status!=null){
				// a failed page shows no progress
				if(!status){ return; }
				urlToDownload.progressPieView.setMax(urlToDownload.total_page);
				urlToDownload.progressPieView.setProgress(urlToDownload.page);
				// Page 3 of 8 gives 37.5, shown as 37.50 %. Pages run in order, so page equal to
				// total_page means the last task ended. The recount then catches any earlier page
				// that failed.
				double Percentage=((double)urlToDownload.page/(double)urlToDownload.total_page)*100;
				DecimalFormat df=new DecimalFormat("00.00");
				urlToDownload.progressPieView.setText(df.format(Percentage) + " %");
				// readable only with every page on the device
				if(urlToDownload.total_page==urlToDownload.page
						&& new CheckResume(context).Book(urlToDownload.bookID,urlToDownload.total_page)==urlToDownload.total_page){
					urlToDownload.progressPieView.setVisibility(View.GONE);
					urlToDownload.btnReadOnline.setVisibility(View.GONE);
					urlToDownload.btnRead.setText(context.getResources().getString(R.string.bd_Read));
					urlToDownload.btnRead.setClickable(true);							}
			}else{
				// Percentage mode uses a 0 to 100 scale and switches to Read when the pdf stream
				// reaches 100.
				urlToDownload.progressPieView.setMax(100);
				urlToDownload.progressPieView.setProgress(Percentage);
				urlToDownload.progressPieView.setText(Percentage + " %");
				if(Percentage==100){
					urlToDownload.progressPieView.setVisibility(View.GONE);
					urlToDownload.btnReadOnline.setVisibility(View.GONE);
					urlToDownload.btnRead.setText(context.getResources().getString(R.string.bd_Read));
					urlToDownload.btnRead.setClickable(true);							}
			}
		}
	}
	private class Downloads implements Runnable{
		UrlToDownload urlToDownload;
		public Downloads(UrlToDownload urlToDownload) {
			this.urlToDownload=urlToDownload;
		}
		@Override
		public void run() {
			// Any type other than pdf is one page per URL, saved through getFile; a pdf is
			// streamed as one file.
			if(!urlToDownload.fileType.equals("pdf")){
			int Page=getFile(urlToDownload.bookID,urlToDownload.page,urlToDownload.full_path);
			Boolean status;
			if(Page==-1){
				status=false;
			}else{
				status=true;
			}
			// The outcome is posted rather than applied here, since this runs on the executor
			// thread.
			handler.post(new OnPost(urlToDownload,status));
			}else{
				 try{
     		            URL url = new URL(urlToDownload.full_path);
     		            URLConnection conection = url.openConnection();
     		            conection.connect();
     		            // getting file length
     		            int lenghtOfFile = conection.getContentLength();
     		 
     		            // input stream to read file - with 8k buffer
     		            InputStream input = new BufferedInputStream(url.openStream(), 8192);
     		 
     		            // Output stream to write file
     		            File file= fileCache.MakeFile(context,urlToDownload.bookID,1);
     		            // The whole pdf is stored as page 1 of the book, whatever page was queued.
     		            OutputStream output = new FileOutputStream(file);
     		 
     		            byte data[] = new byte[1024];
     		 
     		            long total = 0;
     		            int OldPercentage=0;
     		            int count;
     		            while ((count = input.read(data)) != -1) {
     		            	total += count;
     		                // publishing the progress
     		                int Percentage=(int)((total*100)/lenghtOfFile);
     		               // Integer math gives 51 for 1024 bytes of a 2000-byte file. A post is
     		               // made only when that whole number changes, so there is about one post
     		               // per percent.
     		               if(Percentage!=OldPercentage){
     		            	handler.post(new OnPost(urlToDownload,Percentage));
     		            	OldPercentage=Percentage;
     		            }
     		 
     		                // writing data to file
     		                output.write(data, 0, count);
     		            }
     		 
     		            // flushing output
     		            output.flush();
     		 
     		            // closing streams
     		            output.close();
     		            input.close();
     		 
     		        } catch (Exception e) {
     		            e.printStackTrace();
     		        }
			}
		}
		
	}
	/**
	 * Carries one page's request and the views to update from Downloads to OnPost; for pdf, page
	 * and total_page are 0.
	 */
	private class UrlToDownload{
		int bookID;
		int page;
		int total_page;
		String full_path;
		ProgressPieView progressPieView;
		Button btnRead;Button btnReadOnline;
		String fileType;
		public UrlToDownload(int bookID,int page,int total_page,String full_path,ProgressPieView progressPieView,
				Button btnRead,Button btnReadOnline,String fileType) {
			this.bookID=bookID;
			this.page=page;
			this.total_page=total_page;
			this.full_path=full_path;
			this.progressPieView=progressPieView;
			this.btnRead=btnRead;
			this.btnReadOnline=btnReadOnline;
			this.fileType=fileType;
		}
	}
	/**
	 * The fields set after construction hold the server's reply. bookName, bookSale and bookThumb
	 * only pass through to DownloadData.
	 */
	private class BookToDownload implements Runnable{
		int userID;
		int bookID;
		ProgressPieView progressPieView;
		Button btnRead;Button btnReadOnline;
		String fileType;
		public BookToDownload(int userID,int bookID,String bookName,String bookSale, String bookThumb, ProgressPieView progressPieView,Button btnRead,Button btnReadOnline) {
			this.userID=userID;
			this.bookID=bookID;
			this.bookName=bookName;
			this.bookThumb=bookThumb;
			this.progressPieView=progressPieView;
			this.btnRead=btnRead;
			this.btnReadOnline=btnReadOnline;
			this.bookSale=bookSale;
		}
		int total_page;
		String name=null;
		String path=null;
		String date=null;
		String bookName=null;
		String bookThumb=null;
		String bookSale=null;
		int startPage;
		@Override
		public void run() {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			String userIDS=String.valueOf(userID);
			postParameters.add(new BasicNameValuePair("user_id",userIDS));
			String book=String.valueOf(bookID);
			postParameters.add(new BasicNameValuePair("book_id",book));
			String action="download";
			postParameters.add(new BasicNameValuePair("action",action));
			String platform="Android";
			postParameters.add(new BasicNameValuePair("platform",platform));
			// The telephony device id is sent under the name mac_address.
			String mac_address=String.valueOf(((TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE)).getDeviceId());
			postParameters.add(new BasicNameValuePair("mac_address",mac_address));
			try{
				 String response=CustomHttpClient.executeHttpPost(
	            			"https://www.bookshop.example/application-download_pdf_v1"
	            			, postParameters);
                // A null response does nothing. Any network or parse error is printed and queues
                // no pages. Only the first object of the JSON array is read, and its page count
                // arrives as text.
                if(response!=null){
                	Log.e("RES",""+response);
			        JSONArray jArray = new JSONArray(response);
			        JSONObject json_data = jArray.getJSONObject(0);

			  			name=json_data.getString("name");
			  			path=json_data.getString("path");
			  			date=json_data.getString("download_date");
			  			total_page=Integer.parseInt(json_data.getString("page"));
			  			fileType=json_data.getString("file_type");
			  			int fileSize =0;
			  			// The size is looked up only for pdf; other types record 0.
			  			if(fileType.equals("pdf")){
			  			fileSize=FileCache.getFileSize(path);
			  			}
			  			downloadData.add(userID, bookID, bookName, total_page, bookSale, bookThumb, 1, date
			  					, String.valueOf(((TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE)).getDeviceId()) , fileType, fileSize);
			  			if(!fileType.equals("pdf")){
			  				// resume after the pages already stored on the device
			  				startPage =new CheckResume(context).Book(bookID, total_page);
			  				// startPage is the count of leading stored pages, so with 5 stored the
			  				// loop runs from 5 to total_page. With none stored, the count 0
			  				// becomes page 1.
			  				if(startPage==0){
				  				startPage=1;
				  			}
				  			for(int index=startPage;index<=total_page;index++){
				  				String full_path;
				  				// A name starting with p selects padded file names: page 7 becomes
				  				// path/page0007_i2 and page 123 becomes path/page0123_i2. Pages
				  				// from 1000 on are not padded. Other names use path/7.
				  				if(name.substring(0, 1).equals("p")){
				  				String page_text;
				  				if(index<10){
				  					page_text="000"+index;
				  				}else if(index<100){
				  					page_text="00"+index;
				  				}else if(index<1000){
				  					page_text="0"+index;
				  				}else{
				  					page_text=""+index;
				  				}
				  				full_path=path+"/page"+page_text+"_i2";
				  				}else{
				  					full_path=path+"/"+index;	
				  				}
				  				// Each page is queued on its own, so a failed page does not stop
				  				// later ones.
				  				queueDownload(bookID, index, total_page, full_path,progressPieView,
				  						btnRead,btnReadOnline,fileType);
				  					}
			  			}else{
			  				// A pdf is a single task with page and total 0; its progress comes
			  				// from bytes read.
			  				queueDownload(bookID, 0, 0, path,progressPieView,
			  						btnRead,btnReadOnline,fileType);	
			  			}
                }
			        }catch(Exception e){
			        	e.printStackTrace();}
		}
		
	}
}
