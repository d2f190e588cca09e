/*
 * Shows a two-column staggered grid of downloadable frames for one image count, mixed with native
 * ads, and lets the user download or pick a frame. Once the view exists, a connectivity check and
 * a socket probe run off the main thread, and only if both pass does FrameListLoader fetch a JSON
 * index. Each index entry becomes a FrameModel in frameModels, marked downloaded when its xml, png
 * and thumbnail files all exist on disk. FrameAdapter renders frameModels: a download tap starts
 * DownloadService, and a tap on a downloaded frame calls the listener. updateFrame rebuilds one
 * entry from disk, and refresh reruns the whole load.
 */
package app.download.frames;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import ads.core.AppDataManager;
import app.collage.helpers.svg.parser.SvgParser;
import app.pip.ui.BaseFragment;
import app.files.EventTracker;
import app.files.FrameLoader;
import app.photo.pip.utils.ImageLoader;
import app.files.UrlPaths;

import com.soltara.gallery.custom.indicators.AVLoadingIndicatorView;
import com.soltara.photocollage.bean.FrameModel;
import com.soltara.photocollage.service.DownloadService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.glitchphoto.collagemaker.pipcamera.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lib.collageview.helpers.svg.SVGItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadFrameFragment2 extends BaseFragment {

	/**
	 * Connect timeout in milliseconds, used by both the socket probe and the HTTP fetch; the read
	 * timeout applies only to the fetch.
	 */
	public static final int CONNECT_TIMEOUT_MS = 10000;
	public static final int READ_TIMEOUT_MS = 15000;
	public static final String ARG_TAB_ID = "TAB_ID";
	public static final String ARG_IS_PIP = "IS_PIP";

	/**
	 * Selects which mode's URLs and paths UrlPaths builds and which event names are logged;
	 * updateFrame ignores results for the other mode.
	 */
	public      boolean isPip  = true;
	public      int     tabId = 0;
	/**
	 * Shared by the loader, the adapter and updateFrame, and changed only on the main thread; list
	 * indexes equal adapter positions, including positions shown as ads.
	 */
	public      List<FrameModel> frameModels = new ArrayList<>();
	/**
	 * Derived from tabId in onCreate and used as the folder key and in every path.
	 */
	public int         imageCount   = 1;
	public RecyclerView rvFrame;
	public AVLoadingIndicatorView loadingView;
	public ImageView              imgNoConnect;
	public FrameAdapter           adapter;
	/**
	 * Native ads read once in initViews; ad rows pick one by position modulo its size.
	 */
	public List<UnifiedNativeAd>  frames;

	public OnFrameSelectedListener listener = null;

	public interface OnFrameSelectedListener {
		void onFrameSelected(FrameModel frame, int imageCount);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated fragment is built with the no-arg constructor, so values set by newInstance
		// come back only through this bundle; the default keeps PIP mode when the flag is absent.
		if (getArguments() != null) {
			tabId = getArguments().getInt(ARG_TAB_ID);
			isPip = getArguments().getBoolean(ARG_IS_PIP, true);
		}
		// Tab ids 0 to 3 map to 1 to 4 images, so tab 2 gives 3; any other id keeps the initial
		// value 1.
		switch (tabId) {
			case 0: {
				imageCount = 1;
				break;
			}
			case 1: {
				imageCount = 2;
				break;
			}
			case 2: {
				imageCount = 3;
				break;
			}
			case 3: {
				imageCount = 4;
				break;
			}
			default:
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_of_down_load, container, false);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	/**
	 * Sets isPip directly and also stores both values in the arguments, which onCreate reads back.
	 */
	public static DownloadFrameFragment2 newInstance(boolean isPip, int tabId) {
		DownloadFrameFragment2 fragment = new DownloadFrameFragment2();
		fragment.isPip = isPip;
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_TAB_ID, tabId);
		bundle.putBoolean(ARG_IS_PIP, isPip);
		fragment.setArguments(bundle);

		return fragment;
	}

	private void initViews(View view) {
		frames = AppDataManager.getInstance().getNativeAds();
		rvFrame = view.findViewById(R.id.rv_download);
		loadingView = view.findViewById(R.id.indicatorView);
		imgNoConnect = view.findViewById(R.id.img_no_network);
		adapter = new FrameAdapter();
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		rvFrame.setLayoutManager(layoutManager);
		rvFrame.setAdapter(adapter);
		// Loads once on creation; tapping the no-network image retries the same chain.
		checkNetworkAndLoad();
		imgNoConnect.setOnClickListener(v -> checkNetworkAndLoad());
	}

	@SuppressLint("StaticFieldLeak")
	private void checkNetworkAndLoad() {
		// Any non-null active network counts as connected here; the socket probe then checks real
		// reachability in the background.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null;
		if (isConnected) {
			new AsyncTask<Void, Void, Void>() {
				// Written in doInBackground and read in onPostExecute; AsyncTask orders these
				// calls so the main thread sees the value.
				public boolean canReach = false;
				@Override public Void doInBackground(Void... voids) {
					canReach = isOnline();
					return null;
				}
				@Override public void onPreExecute() {
					imgNoConnect.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
				}
				@Override public void onPostExecute(Void aVoid) {
					// A failed probe shows the retry image, hides the spinner and skips the fetch.
					if (!canReach) {
						imgNoConnect.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
						return;
					}
					imgNoConnect.setVisibility(View.GONE);
					// The index is fetched only after a successful probe, on the thread pool
					// rather than the default serial executor.
					new FrameListLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					super.onPostExecute(aVoid);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// With no active network no probe runs, and the loading view keeps its current
			// visibility.
			imgNoConnect.setVisibility(View.VISIBLE);
		}
	}

	public static boolean isOnline() {
		return canReachServer();
	}

	// Opens a socket to a public DNS server to check real internet access.
	public static boolean canReachServer() {
		try {
			Socket socket = new Socket();
			// The net.probe.host and net.probe.port system properties can override host and port;
			// connecting waits at most CONNECT_TIMEOUT_MS, 10 seconds.
			SocketAddress socketAddress = new InetSocketAddress(System.getProperty("net.probe.host", "8.8.8.8"), Integer.getInteger("net.probe.port", 53));
			socket.connect(socketAddress, CONNECT_TIMEOUT_MS);
			socket.close();
			return true;
		} catch (IOException ignored) {
			// Any connection failure, including a timeout, counts as offline.
			return false;
		} catch (OutOfMemoryError error) {
			return false;
		}
	}

	@SuppressLint("StaticFieldLeak")
	public class FrameListLoader extends AsyncTask<Void, Void, String> {

		public URL url = null;
		public HttpURLConnection urlConnection;

		public FrameListLoader() {
		}

		/**
		 * Returns the body on HTTP 200 and a marker or exception text otherwise; onPostExecute
		 * tells them apart only by whether JSON parsing succeeds.
		 */
		@Override public String doInBackground(Void... voids) {
			try {
				url = new URL(UrlPaths.getJsonUrl(isPip));
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
				return ex.toString();
			}
			try {
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setReadTimeout(READ_TIMEOUT_MS); // millis
				urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS); // millis
				urlConnection.setRequestMethod("GET");
			} catch (IOException ex) {
				ex.printStackTrace();
				return ex.toString();
			}

			try {
				int responseCode = urlConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = urlConnection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
					String line;
					StringBuilder response = new StringBuilder();
					// Lines are joined without separators, which keeps JSON intact because line
					// breaks there can only be whitespace.
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					return response.toString();
				} else {
					return "unsuccessful";
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				return ex.toString();
			} finally {
				// Runs after every outcome of the request, including a non-200 response.
				urlConnection.disconnect();
			}
		}

		@Override public void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override public void onPostExecute(String result) {
			loadingView.setVisibility(View.GONE);
			try {
				// An error string such as "unsuccessful" is not a JSON object, so it throws
				// JSONException; the trace is printed and frameModels and the grid stay as they
				// were, with the spinner already hidden.
				JSONObject jsonResult = new JSONObject(result);
				// The index groups frames under one key per image count from
				// UrlPaths.getFrameFolder; each key holds an "item" array whose objects carry
				// "picture_name".
				JSONArray jsonArray = jsonResult.getJSONObject(UrlPaths.getFrameFolder(imageCount)).getJSONArray("item");
				parseFrames(imageCount, jsonArray);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private void parseFrames(int imageCount, JSONArray jsonArray) throws JSONException {
			// Cleared first so a reload replaces the list instead of appending to it.
			frameModels.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				String name = object.getString("picture_name");
				String key = UrlPaths.getThumbUrl(imageCount, name, isPip);
				String framePath = UrlPaths.getFrameXmlPath(imageCount, name, isPip);
				String frameImgPath = UrlPaths.getFramePngPath(imageCount, name, isPip);
				String thumbnailPath = UrlPaths.getThumbPath(imageCount, name, isPip);
				boolean isDownloaded = true;
				SVGItem svgItem = null;
				File xmlFile = new File(framePath);
				File pngFile = new File(frameImgPath);
				File thumbnailFile = new File(thumbnailPath);
				// A frame counts as downloaded only when all three local files exist; with the xml
				// and png present but no thumbnail, it becomes a remote entry.
				if (!xmlFile.exists() || !pngFile.exists() || !thumbnailFile.exists()) isDownloaded = false;
				if (isDownloaded) {
					// A parse failure is only logged, and the entry is still added as downloaded
					// with a null SVGItem.
					try {
						svgItem = loadSvgItem(framePath);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
					frameModels.add(new FrameModel(framePath, frameImgPath, thumbnailPath, imageCount, svgItem, null, true, false));
				} else {
					// Remote entries keep the xml path, and their key holds the thumbnail URL that
					// the adapter loads.
					frameModels.add(new FrameModel(framePath, null, null, imageCount, null, key, false, false));
				}
			}
		}

	}

	public static SVGItem loadSvgItem(String path) throws IOException, XmlPullParserException {
		return parseSvgFile(path);
	}

	/**
	 * Parses an SVG layout from a local file path; I/O and XML errors go to the caller, and in
	 * this class the callers log them and keep a null item.
	 */
	public static SVGItem parseSvgFile(String path) throws IOException, XmlPullParserException {
		InputStream is = new FileInputStream(path);
		SVGItem svgItem = SvgParser.parse(is);
		is.close();
		return svgItem;
	}

	/**
	 * Row count is frameModels.size(); ads take over positions instead of being inserted, so each
	 * position still indexes frameModels directly.
	 */
	public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

		public static final int TYPE_FRAME = 0;
		public static final int TYPE_AD    = 1;

		public class FrameViewHolder extends RecyclerView.ViewHolder {

			public ImageView thumbnail;
			public View      downloadLayer;
			public View      progressLayer;

			public FrameViewHolder(@NonNull View itemView) {
				super(itemView);
				thumbnail = itemView.findViewById(R.id.img_thumb);
				downloadLayer = itemView.findViewById(R.id.layout_download);
				progressLayer = itemView.findViewById(R.id.layout_progress);
			}
		}

		public class AdViewHolder extends FrameViewHolder {

			public UnifiedNativeAdView adView;

			public AdViewHolder(View itemView) {
				super(itemView);
				adView = itemView.findViewById(R.id.ad_view);
			}

		}

		// Every seventh position, except near the end of the list, shows a native ad.
		@Override public int getItemViewType(int position) {
			// With 15 models, positions 0 and 7 are ads but 14 is not, since 14 is not below 14; a
			// list of one model has no ad.
			if (position % 7 == 0 && position < frameModels.size() - 1) {
				return TYPE_AD;
			}
			return TYPE_FRAME;
		}

		@NonNull @Override
		public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(DownloadFrameFragment2.this.activity);
			if (viewType == TYPE_AD) {
				LayoutInflater adInflater = LayoutInflater.from(activity);
				View adView = adInflater.inflate(R.layout.item_download_ad, parent, false);
				return new AdViewHolder(adView);
			}
			View rowView = inflater.inflate(R.layout.list_frame_download, parent, false);
			return new FrameViewHolder(rowView);
		}

		@Override public void onBindViewHolder(@NonNull final FrameViewHolder viewHolder, final int position) {

			// Ad rows then go on to the frame binding below for the same model, because
			// AdViewHolder extends FrameViewHolder.
			if (getItemViewType(position) == TYPE_AD) {
				if (!frames.isEmpty()) {
					// Ads cycle by position: with 3 loaded ads, position 7 shows ad 1, and with
					// none the ad view is left unbound.
					ImageLoader.bindNativeAd(frames.get(position % frames.size()), ((AdViewHolder) viewHolder).adView, true);
				}
			}

			FrameModel model = frameModels.get(position);

			// Both disk and memory caches are skipped, so each bind reads the source again and a
			// file replaced on disk shows its new contents.
			RequestOptions options = new RequestOptions()
					.placeholder(R.drawable.ic_photo_default)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.skipMemoryCache(true);

			if (model.isPremium()) {
				File imgFile = new File(model.getThumbnailPath());
				// An 80x80 load of the same file is shown until the 200x200 request finishes
				// decoding.
				Glide.with(DownloadFrameFragment2.this.activity)
						.load(imgFile)
						.thumbnail(Glide.with(DownloadFrameFragment2.this.activity).load(imgFile).apply(RequestOptions.overrideOf(80, 80)))
						.apply(options)
						.override(200, 200)
						.into(viewHolder.thumbnail);
				viewHolder.downloadLayer.setVisibility(View.GONE);
			} else {
				// Otherwise the thumbnail is loaded from the model's key, the remote URL stored by
				// parseFrames and updateFrame, and the download button is shown.
				Glide.with(DownloadFrameFragment2.this.activity)
						.load(model.getKey())
						.thumbnail(Glide.with(DownloadFrameFragment2.this.activity).load(model.getKey()).apply(RequestOptions.overrideOf(80, 80)))
						.apply(options)
						.override(200, 200)
						.into(viewHolder.thumbnail);
				viewHolder.downloadLayer.setVisibility(View.VISIBLE);
			}
			viewHolder.progressLayer.setVisibility(View.GONE);

			// Starts DownloadService with the image count, picture name, adapter position and
			// mode, then swaps the button for the progress layer; frameModels itself is not
			// changed here.
			viewHolder.downloadLayer.setOnClickListener(view -> {
				if (!ImageLoader.isNetworkAvailable(DownloadFrameFragment2.this.activity)) {
					Toast.makeText(DownloadFrameFragment2.this.activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(DownloadFrameFragment2.this.activity, DownloadService.class);
				intent.setAction("ACTION_DOWNLOAD_FRAME");
				intent.putExtra("EXTRA_IMG_COUNT", imageCount);
				// The service gets the index's picture name.
				intent.putExtra("EXTRA_FILE_NAME", pictureName(model));
				intent.putExtra("EXTRA_POSITION", position);
				intent.putExtra("EXTRA_IS_PIP", isPip);
				DownloadFrameFragment2.this.activity.startService(intent);
				viewHolder.downloadLayer.setVisibility(View.GONE);
				viewHolder.progressLayer.setVisibility(View.VISIBLE);
				if (isPip) {
					EventTracker.logEvent("on_pip_download_clicked", position, imageCount);
				} else {
					EventTracker.logEvent("on_3d_download_clicked", position, imageCount);
				}
			});

			viewHolder.thumbnail.setOnClickListener(view -> {
				// Only premium entries can be selected, and the files are checked again at tap
				// time because they can vanish after the list was built.
				if (position < 0 || !model.isPremium()) return;
				File xmlFile = new File(model.getPath());
				File pngFile = new File(model.getName());
				if (!xmlFile.exists() || !pngFile.exists()) {
					Toast.makeText(DownloadFrameFragment2.this.activity, getString(R.string.error_file), Toast.LENGTH_SHORT).show();
					return;
				}
				// Without a listener the tap does nothing and no event is logged.
				if (listener != null) {
					listener.onFrameSelected(model, imageCount);

					if (isPip) {
						EventTracker.logEvent("on_pip_selected", position, imageCount);
					} else {
						EventTracker.logEvent("on_3d_selected", position, imageCount);
					}
				}
			});
		}

		@Override public int getItemCount() {
			return frameModels.size();
		}
	}

	public void updateFrame(int position, boolean isPip) {
		// Download results for the other mode are ignored.
		if (this.isPip != isPip) return;

		// An out-of-range position uses the number itself as the name, so position 12 in a list of
		// 10 uses "12".
		String key = position < frameModels.size() ? pictureName(frameModels.get(position)) : position + "";
		String path = UrlPaths.getFrameXmlPath(imageCount, key, isPip);
		String framePath = UrlPaths.getFramePngPath(imageCount, key, isPip);
		String thumbnailPath = UrlPaths.getThumbPath(imageCount, key, isPip);
		boolean isDownloaded = true;

		File xmlFile = new File(path);
		File pngFile = new File(framePath);
		File thumbnailFile = new File(thumbnailPath);
		if (!xmlFile.exists() || !pngFile.exists() || !thumbnailFile.exists()) isDownloaded = false;

		FrameModel frame;
		if (isDownloaded) {
			SVGItem svgItem = null;
			try {
				svgItem = parseSvgFile(path);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			frame = new FrameModel(path, framePath, thumbnailPath, imageCount, svgItem, null, true, false);

		} else {
			String url = UrlPaths.getThumbUrl(imageCount, key, isPip);
			frame = new FrameModel(path, null, null, imageCount, null, url, false, false);
		}

		// An in-range result replaces that one entry and redraws only its row; otherwise the new
		// frame is not stored and the whole grid is redrawn.
		if (position < frameModels.size()) {
			frameModels.set(position, frame);
			adapter.notifyItemChanged(position);
		} else {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/** The index's picture name of a frame, which its xml path (the model's name) ends with. */
	private static String pictureName(FrameModel model) {
		// File.getName drops the directories, and FrameLoader.stripExtension is then applied to
		// the last path segment.
		return FrameLoader.stripExtension(new File(model.getName()).getName());
	}

	public void onDownloadStateChanged(int position, boolean isPip) {
		if (this.isPip != isPip) {
		}
	}

	/**
	 * Reruns the connectivity probe and, on success, the full index fetch, which rebuilds
	 * frameModels.
	 */
	public void refresh() {
		checkNetworkAndLoad();
	}

	/**
	 * Returns this so the call can be chained after newInstance.
	 */
	public DownloadFrameFragment2 setListener(OnFrameSelectedListener listener) {
		this.listener = listener;
		return this;
	}

}
