/*
 * Binds ContactGroup entries to theme rows: each row shows the name in white, loads its banner
 * through the shared BitmapManager, and has a download icon that opens the package's store page
 * with an ACTION_VIEW intent. Rows are recycled through a ViewHolder kept in the view's tag. The
 * data field holds the same list reference the caller passed in, and getCount and getItem read
 * from it directly.
 */
package com.pridanor.appslock.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridanor.appslock.R;
import com.pridanor.appslock.web.BitmapManager;

import java.util.List;

public class GroupAdapter extends ArrayAdapter<ContactGroup> {

	private Context mContext;
	private int rowId;
	public List<ContactGroup> data;
	private boolean isPicker;

	public GroupAdapter(Context context, int rowId, List<ContactGroup> data) {
		super(context, rowId, data);
		this.mContext = context;
		this.data = data;
		this.rowId = rowId;
		this.isPicker = true;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ContactGroup getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and looked up only when no recycled view is offered. Otherwise the
		// stored holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.group_list_row, null);
			holder.tvDisplayName = (TextView) convertView
					.findViewById(R.id.tvGroupName);
			holder.ivImage = (ImageView) convertView
					.findViewById(R.id.iv_theme_banner);
			
			holder.ivDownload = (ImageView) convertView.findViewById(R.id.download);
			holder.pb = (ProgressBar) convertView
					.findViewById(R.id.progress);

			// Storing the holder in the tag is what lets recycled rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvDisplayName.setTextColor(Color.WHITE);
		
		holder.tvDisplayName.setText(data.get(position).getGroupName());
		holder.tvDisplayName.bringToFront();

		// The banner URL, image view and progress bar are handed to BitmapManager, and the two
		// numbers are passed through as given.
		BitmapManager.INSTANCE.loadBitmap(data.get(position).getBannerUrl(),
				holder.ivImage, holder.pb, 74, 64);
		
	    // Opens the theme's Play Store page
	    holder.ivDownload.setOnClickListener(new OnClickListener() {
			
			// The listener is set again on every bind so that a recycled row captures its current
			// position instead of an old one.
			@Override
			public void onClick(View v) {
				crossPromotion("https://play.google.com/store/apps/details?id="+data.get(position).getPackageName());
			}
		});

		return convertView;
	}

	public void setListState(boolean isPicker) {
		this.isPicker = isPicker;
	}

	static class ViewHolder {
		TextView tvDisplayName, tvMemberCount;
		ImageView ivImage, ivDownload;

		ProgressBar pb;
	}
	
	private void crossPromotion(String str) {

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(str));
		// Starts the activity from the context given to the constructor.
		mContext.startActivity(i);
	}
}
