/*
 * Shows the downloads kept by a DownloadManager (fetched from DownloadService) as a list, and
 * switches it between a normal mode and a multi-select delete mode. onCreateView injects the
 * views, onResume fetches the manager and binds the normal adapter, and onDestroy backs the list
 * up. Both adapters read rows from the manager by position, fill a DownloadItemViewHolder from
 * each DownloadInfo and its JSON message, and hook a DownloadRequestCallBack into the row's HTTP
 * handler so download events can redraw that row. Selection is kept on each DownloadInfo as select
 * state 1 (not chosen) or 2 (chosen), which the click handlers and the delete adapter read and
 * write.
 */
package com.telmevia.music.view.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appsdk.advancedimageview.AdvancedImageView;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadListActivity extends Fragment {
	private Context mAppContext;

	@ViewInject(R.id.download_list)
	private ListView downloadList;

	/**
	 * Read by both adapters and the view holders. It is set again from DownloadService on resume,
	 * on leaving delete mode and after a delete, so every list reads the manager's current
	 * download list.
	 */
	private DownloadManager downloadManager;
	private DownloadListAdapter downloadListAdapter;
	/**
	 * Created only when delete mode is entered. The select-all and delete branches of onclick call
	 * it, so they rely on delete_image having been clicked first.
	 */
	private DownloadDeleteListAdapter downloadDeleteListAdapter;

	@ViewInject(R.id.titlebar_module)
	private ImageView titlebar_module;
	@ViewInject(R.id.all_select)
	private TextView all_select;
	@ViewInject(R.id.delete_down)
	private TextView delete_down;
	@ViewInject(R.id.delete_image)
	private ImageView delete_image;
	/**
	 * Visible only while delete mode is on.
	 */
	@ViewInject(R.id.delete_lin)
	private LinearLayout delete_lin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.download_list, container,
				false);
		ViewUtils.inject(this, contentView); // 注入view和事件
		// The application context is kept for the adapters' inflaters and for the string lookups
		// in refresh().
		mAppContext = getActivity().getApplicationContext();
		return contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The manager and the adapter are rebuilt on each resume, so the rows match the download
		// list as it stands when the fragment returns.
		downloadManager = DownloadService.getDownloadManager(mAppContext);
		downloadListAdapter = new DownloadListAdapter(mAppContext);
		downloadList.setAdapter(downloadListAdapter);
		downloadListAdapter.notifyDataSetChanged();

	}

	@Override
	public void onDestroy() {
		try {
			// Both fields are first set in onResume, so the backup only runs if the fragment was
			// resumed. A DbException is logged and destruction goes on.
			if (downloadListAdapter != null && downloadManager != null) {
				downloadManager.backupDownloadInfoList();
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}

		super.onDestroy();
	}

	/**
	 * 计算文件大小
	 */
	public static String convertFileSize(long size) {
		// Units are binary, each 1024 times the one before. Above 100 of a unit the decimal is
		// dropped: 157286400 bytes is 150 MB and prints "150 MB", 1536 bytes prints "1.5 KB", and
		// 500 prints "500 B".
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;

		if (size >= gb) {
			return String.format("%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		} else if (size >= kb) {
			float f = (float) size / kb;
			return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		} else
			return String.format("%d B", size);
	}

	/**
	 * titlebar_module leaves delete mode, delete_image enters it, all_select toggles every row,
	 * and delete_down removes the chosen rows.
	 */
	@OnClick({ R.id.titlebar_module, R.id.delete_image, R.id.all_select,
			R.id.delete_down })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_module:
			// Leaving delete mode resets every selection to 1 before the normal adapter is
			// rebuilt, so no row stays marked for a later delete.
			titlebar_module.setVisibility(View.GONE);
			downloadManager = DownloadService.getDownloadManager(mAppContext);
			for (int i = 0; i < downloadManager.downloadInfoList.size(); i++) {
				downloadManager.downloadInfoList.get(i).setSelectState(1);
			}
			downloadListAdapter = new DownloadListAdapter(mAppContext);
			downloadList.setAdapter(downloadListAdapter);
			delete_lin.setVisibility(View.GONE);
			delete_image.setVisibility(View.VISIBLE);
			break;
		case R.id.delete_image:
			titlebar_module.setVisibility(View.VISIBLE);
			// Entering delete mode swaps in the recycling delete adapter. It clears all selections
			// and resets the toggle tag to 1 and the counter to 0 to match.
			downloadDeleteListAdapter = new DownloadDeleteListAdapter(mAppContext);
			downloadList.setAdapter(downloadDeleteListAdapter);
			for (int i = 0; i < downloadManager.downloadInfoList.size(); i++) {
				downloadManager.downloadInfoList.get(i).setSelectState(1);
			}
			delete_lin.setVisibility(View.VISIBLE);
			delete_image.setVisibility(View.GONE);
			all_select.setTag(1);
			all_select.setText("全部选定");
			delete_down.setText("删除（0）");
			break;
		// 全部选定
		case R.id.all_select:
			// The tag is 1 when the next tap should select every row and 2 when it should clear
			// them; the delete_image branch sets it first. With four rows, a tap at tag 1 puts all
			// four in state 2 and the button reads "删除（4）".
			int select = Integer.parseInt("" + all_select.getTag());
			switch (select) {
			case 1:
				for (int i = 0; i < downloadManager.downloadInfoList.size(); i++) {
					downloadManager.downloadInfoList.get(i).setSelectState(2);
				}
				downloadDeleteListAdapter.notifyDataSetChanged();
				all_select.setTag(2);
				all_select.setText("全部取消");
				delete_down.setText("删除（" + downloadManager.downloadInfoList.size()
						+ "）");
				break;
			case 2:
				for (int i = 0; i < downloadManager.downloadInfoList.size(); i++) {
					downloadManager.downloadInfoList.get(i).setSelectState(1);
				}
				downloadDeleteListAdapter.notifyDataSetChanged();
				all_select.setTag(1);
				all_select.setText("全部选定");
				delete_down.setText("删除（0）");
				break;
			}
			break;

		case R.id.delete_down:
			// Removing a row shifts the later rows down one place, so the index loop skips the row
			// just after each removal. The outer loop therefore repeats whole passes until a check
			// finds no row in state 2. For example, with chosen rows at 0 and 1, the first pass
			// removes only the first one and the second pass removes the other. Each chosen row's
			// saved file or folder is deleted before its entry is removed.
			boolean deleteBool = true;
			while (deleteBool) {
				deleteBool = false;
				for (int i = 0; i < downloadManager.downloadInfoList.size(); i++) {
					if (downloadManager.downloadInfoList.get(i).getSelectState() == 2) {
						try {
							deleteFile(new File(downloadManager.downloadInfoList
									.get(i).getFileSavePath()));
							downloadManager
									.removeDownload(downloadManager.downloadInfoList
											.get(i));
						} catch (DbException e) {
							e.printStackTrace();
						}

					}

				}
				for (int i = 0; i < downloadManager.downloadInfoList.size(); i++) {
					if (downloadManager.downloadInfoList.get(i).getSelectState() == 2) {
						deleteBool = true;
						break;
					}
				}

			}
			// The manager is fetched again and the counter reset before the delete adapter redraws
			// the shorter list.
			downloadManager = DownloadService.getDownloadManager(mAppContext);
			delete_down.setText("删除（0）");
			downloadDeleteListAdapter.notifyDataSetChanged();
			break;
		default:
			break;

		}
	}

	/**
	 * Works recursively: a directory's contents are deleted first, then the directory itself. A
	 * path that does not exist is left alone.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * Normal-mode adapter. Rows come from the manager by position, and a fresh row view and holder
	 * are inflated on every call; convertView is not reused.
	 */
	private class DownloadListAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;

		private DownloadListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Returns 0 until onResume has set the manager.
			if (downloadManager == null) {
				return 0;
			} else {
				return downloadManager.getDownloadInfoListCount();
			}
		}

		@Override
		public Object getItem(int item) {
			return downloadManager.getDownloadInfo(item);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			DownloadInfo downloadInfo = downloadManager
					.getDownloadInfo(position);

			// The new holder is bound to this position's DownloadInfo. refresh fills the file
			// name, state and progress before the JSON fields are set.
			View itemView = mInflater.inflate(R.layout.download_item, null);
			DownloadItemViewHolder viewHolder = new DownloadItemViewHolder(downloadInfo);
			ViewUtils.inject(viewHolder, itemView);
			itemView.setTag(viewHolder);
			// 设置下载状态背景
			viewHolder.refresh();
			try {
				// The message is parsed as a JSON object. A missing musicName or musicSing throws,
				// which skips the logo and the click listener but still returns the row. logo is
				// read with optString, so a missing key does not throw.
				JSONObject jsonObject = new JSONObject(downloadInfo.getMessage());
				viewHolder.title_textview.setText(jsonObject.getString("musicName"));
				viewHolder.summary_textview.setText(jsonObject
						.getString("musicSing"));

				ImageLoader.getInstance().displayImage(
						jsonObject.optString("logo"),
						viewHolder.logo_imageview,
						Utils.getDisplayImageOptions(R.drawable.default_thumbnail_news),
						Utils.getImageLoadingListener());
				// The click acts only on rows whose download state is SUCCESS.
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HttpHandler.State state = downloadInfo.getState();
						// 下载完成
						if (state == HttpHandler.State.SUCCESS) {
							String videoPath = downloadInfo.getFileSavePath();
							ArrayList<String> pathList = new ArrayList<String>();
							pathList.add(videoPath);
							Intent intent = new Intent();
							try {
								intent.putExtra("name", jsonObject.getString("title"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Links a running download to this row. If the manager's callback has no inner
			// callback yet, a DownloadRequestCallBack is attached. The callback's user tag is then
			// replaced with a weak reference to the newest holder, so each later bind of the row
			// moves the tag to the new holder.
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				RequestCallBack<File> calback = handler.getRequestCallBack();
				if (calback instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) calback;
					if (managerCallBack.getBaseCallBack() == null) {
						managerCallBack
								.setBaseCallBack(new DownloadRequestCallBack());
					}
				}
				calback.setUserTag(new WeakReference<DownloadItemViewHolder>(
						viewHolder));
			}

			return itemView;
		}
	}

	/**
	 * Delete-mode adapter over the same data. It reuses convertView and its holder, calling update
	 * so a recycled holder points at this position's DownloadInfo before the checkbox and texts
	 * are reset.
	 */
	private class DownloadDeleteListAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;

		private DownloadDeleteListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			if (downloadManager == null) {
				return 0;
			} else {
				return downloadManager.getDownloadInfoListCount();
			}
		}

		@Override
		public Object getItem(int item) {
			return downloadManager.getDownloadInfo(item);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			DownloadInfo downloadInfo = downloadManager
					.getDownloadInfo(position);
			DownloadItemViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.download_item, null);
				viewHolder = new DownloadItemViewHolder(downloadInfo);
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
				viewHolder.refresh();
			} else {
				viewHolder = (DownloadItemViewHolder) convertView.getTag();
				viewHolder.update(downloadInfo);
			}
			try {
				viewHolder.delete_select.setVisibility(View.VISIBLE);
				// State 1 shows the empty box and any other state shows the checked one. The tag
				// copies the state so the click listener below knows which way to toggle.
				if (downloadInfo.getSelectState() == 1) {
					viewHolder.delete_select.setTag(1);
					viewHolder.delete_select
							.setImageResource(io.vov.vitamio.R.drawable.download_list_item_normal);
				} else {
					viewHolder.delete_select.setTag(2);
					viewHolder.delete_select
							.setImageResource(io.vov.vitamio.R.drawable.download_list_item_checked);
				}
				JSONObject jsonObject = new JSONObject(downloadInfo.getMessage());
				viewHolder.title_textview.setText(jsonObject.getString("musicName"));
				viewHolder.summary_textview.setText(jsonObject
						.getString("musicSing"));

				ImageLoader.getInstance().displayImage(
						jsonObject.optString("logo"),
						viewHolder.logo_imageview,
						Utils.getDisplayImageOptions(R.drawable.default_thumbnail_news),
						Utils.getImageLoadingListener());
				// The tag is read once at bind time and captured. After each toggle,
				// notifyDataSetChanged binds the row again, so the next click sees the new state.
				final int tag = Integer.parseInt(""
						+ viewHolder.delete_select.getTag());
				viewHolder.delete_select
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (tag) {
								case 1:
									downloadManager.getDownloadInfo(position)
											.setSelectState(2);
									downloadDeleteListAdapter
											.notifyDataSetChanged();
									break;
								case 2:
									downloadManager.getDownloadInfo(position)
											.setSelectState(1);
									downloadDeleteListAdapter
											.notifyDataSetChanged();
									break;
								default:
									break;
								}
								// Counts every row again after the toggle so the delete button's
								// counter stays exact: three rows in state 2 give "删除（3）".
								int length = 0;
								for (int i = 0; i < downloadManager.downloadInfoList
										.size(); i++) {
									if (downloadManager.downloadInfoList.get(i)
											.getSelectState() == 2) {
										length = length + 1;
									}
								}
								delete_down.setText("删除（" + length + "）");
							}

						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				RequestCallBack<File> calback = handler.getRequestCallBack();
				if (calback instanceof DownloadManager.ManagerCallBack) {
					DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) calback;
					if (managerCallBack.getBaseCallBack() == null) {
						managerCallBack
								.setBaseCallBack(new DownloadRequestCallBack());
					}
				}
				calback.setUserTag(new WeakReference<DownloadItemViewHolder>(
						viewHolder));
			}

			return convertView;
		}
	}

	/**
	 * Holds one row's injected views and the DownloadInfo they show. The annotations wire stop and
	 * remove to the row's buttons, and refresh redraws the views from the current DownloadInfo.
	 */
	public class DownloadItemViewHolder {

		@ViewInject(R.id.logo_imageview)
		private AdvancedImageView logo_imageview;

		@ViewInject(R.id.title_textview)
		private TextView title_textview;

		@ViewInject(R.id.summary_textview)
		private TextView summary_textview;

		@ViewInject(R.id.download_label)
		TextView label;
		@ViewInject(R.id.download_pb)
		ProgressBar progressBar;
		@ViewInject(R.id.download_state)
		TextView state;
		@ViewInject(R.id.download_stop_btn)
		TextView stopBtn;
		@ViewInject(R.id.download_remove_btn)
		Button removeBtn;
		@ViewInject(R.id.delete_select)
		private ImageView delete_select;
		@ViewInject(R.id.down_state_image)
		private ImageView down_state_image;
		@ViewInject(R.id.down_state)
		private TextView down_state;
		@ViewInject(R.id.lin_stop_down)
		LinearLayout lin_stop_down;
		private DownloadInfo downloadInfo;

		public DownloadItemViewHolder(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
		}

		@OnClick(R.id.download_stop_btn)
		public void stop(View view) {
			// Waiting, started and loading downloads are stopped. Failed or cancelled ones are
			// resumed with a new row callback: at once on a wifi connection, and otherwise only
			// when the "lixian" preference holds 1. Any other state, including SUCCESS, does
			// nothing.
			HttpHandler.State state = downloadInfo.getState();
			switch (state) {
			case WAITING:
			case STARTED:
			case LOADING:

				try {
					downloadManager.stopDownload(downloadInfo);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}

				break;
			// 下载失败或取消
			case FAILURE:
			case CANCELLED:
				 if (Utils.getCurrentNetType(getActivity()).equals("wifi")) {
					 try {
						downloadManager.resumeDownload(downloadInfo,
								 new DownloadRequestCallBack());
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}
					downloadListAdapter.notifyDataSetChanged();
				 }else{
						SharedPreferences SP = getActivity()
								.getSharedPreferences("lixian",
										Context.MODE_PRIVATE);
						if (SP.getInt("lixian", 0) == 1) {
							try {
								downloadManager.resumeDownload(downloadInfo,
										new DownloadRequestCallBack());
							} catch (DbException e) {
								LogUtils.e(e.getMessage(), e);
							}
							downloadListAdapter.notifyDataSetChanged();
						}

				 }
					break;
			default:
				break;

			}
		}

		@OnClick(R.id.download_remove_btn)
		public void remove(View view) {
			try {
				// Removes the entry from the manager, then redraws the normal list. A DbException
				// is logged.
				downloadManager.removeDownload(downloadInfo);
				downloadListAdapter.notifyDataSetChanged();
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		/**
		 * Called by the recycling adapter to point a reused holder at another row's DownloadInfo
		 * before redrawing it.
		 */
		public void update(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
			refresh();
		}

		public void refresh() {
			label.setText(downloadInfo.getFileName());
			state.setText(downloadInfo.getState().toString());
			// Progress is a whole percent computed in long arithmetic. For example, 512000 of
			// 2048000 bytes gives 25, and the text reads "500.0 KB/2.0 MB". When the bytes
			// received equal the length, the finished label replaces the text and the stop bar and
			// progress bar are hidden. A length of 0 or less sets the bar to 0 and leaves the text
			// as it was.
			if (downloadInfo.getFileLength() > 0) {
				Log.v("downloadListActivity", "更新");
				progressBar.setVisibility(View.VISIBLE);
				progressBar
						.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo
								.getFileLength()));
				down_state.setText(convertFileSize(downloadInfo.getProgress()) + "/"
						+ convertFileSize(downloadInfo.getFileLength()));
				if (downloadInfo.getProgress() == downloadInfo.getFileLength()) {
					down_state.setText("缓存完成");
					lin_stop_down.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
				}

			} else {
				progressBar.setProgress(0);
			}
			// Visibility and text are set again on every refresh, because a recycled holder may
			// still have the button hidden from a finished download.
			stopBtn.setVisibility(View.VISIBLE);
			stopBtn.setText(mAppContext.getString(R.string.stop));
			HttpHandler.State state = downloadInfo.getState();
			// The state picks the icon and the button text. Waiting, started and loading share one
			// icon and text, failure gets the retry text, cancelled gets the stop text, and
			// success hides the button.
			switch (state) {
			case WAITING:
				down_state_image.setImageResource(R.drawable.downgif8);
				stopBtn.setText(mAppContext.getString(R.string.resume));
				break;
			case STARTED:
				down_state_image.setImageResource(R.drawable.downgif8);
				stopBtn.setText(mAppContext.getString(R.string.resume));
				break;
			case LOADING:
				down_state_image.setImageResource(R.drawable.downgif8);
				stopBtn.setText(mAppContext.getString(R.string.resume));
				break;
			case FAILURE:
				down_state_image
						.setImageResource(io.vov.vitamio.R.drawable.player_gesture_pause);
				stopBtn.setText(mAppContext.getString(R.string.retry));
				break;
			case CANCELLED:
				down_state_image
						.setImageResource(io.vov.vitamio.R.drawable.player_gesture_pause);
				stopBtn.setText(mAppContext.getString(R.string.stop));
				break;
			case SUCCESS:
				stopBtn.setVisibility(View.INVISIBLE);
				break;

			default:
				break;

			}
		}
	}

	/**
	 * Each of the five overridden events redraws the row whose holder is held in the user tag.
	 * When the tag is unset or the holder has been collected, the event does nothing.
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		private void refreshListItem() {
			if (userTag == null)
				return;
			WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
			DownloadItemViewHolder holder = tag.get();
			if (holder != null) {
				holder.refresh();
			}
		}

		@Override
		public void onStart() {
			refreshListItem();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}
}
