/*
 * Shows a forum module's statistics as a themed card list. On activity creation it reads the
 * module id argument, looks up the module, hides both the card and the empty view, and starts a
 * background load; the refresh menu item and an activity result with request code 111 start it
 * again. The task loads the module config if it is missing, fetches the statistics, and then, on
 * the UI thread, turns each non-null count into a formatted row, binds the rows to a
 * StatisticsCard or shows the empty view, and fades out the progress spinner. The card builds one
 * list item per row and a header whose title color follows the dark or light theme.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.StatisticsRow;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.manager.ForumSessionManager.ServiceResult;
import com.wellaren.util.AsyncTaskBase;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.xenzoo.social.earn.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

	/**
	 * Set from the ARG_MODULE_ID argument in onActivityCreated and read by the background task, so
	 * a load must not start before that assignment.
	 */
	protected long moduleId;
	private CardViewNative statsCard;
	private TextView emptyView;

	private ForumModule module;
	protected ApplicationContext appContext;

	/**
	 * The most recent load task; the refresh handler checks its status so that it does not start a
	 * second load while one is running.
	 */
	private LoadStatisticsTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// The application object must be an ApplicationContext; its theme metadata and
		// forumManager are used throughout the fragment and its inner classes.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string "DARK" selects the dark layout; any other value, including a
        // differently cased one, falls through to the light layout.
        if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        }
        else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Get arguments
		moduleId = getArguments().getLong("ARG_MODULE_ID");

		// Get config
		module = appContext.forumManager.getModule(moduleId);

		// The card and empty view are looked up through the activity and both start hidden;
		// onPostExecute later shows exactly one of them, which is why they are assigned before the
		// task starts.
		statsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		statsCard.setVisibility(View.GONE);

		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		// load data
		loadTask = new LoadStatisticsTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		// Color.parseColor throws on an unparseable theme color; the catch logs it and leaves the
		// menu item with its inflated default icon.
		try {
			MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);

			// change color
			int color = Color.parseColor(appContext.metadata.theme.ActionBarBgColor);
			int colorContrast = ColorUtils.getContrastColor(color);

			// A white contrast color gets the white icon; any other contrast result gets the black
			// one.
			if (colorContrast == Color.WHITE) {
				refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only when there is no task yet or the last one has finished; taps
			// while a load is running are ignored.
			if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED) {
				// load data
				loadTask = new LoadStatisticsTask();
				loadTask.execute();
			}
			break;
		}

		// The refresh case still returns the superclass result rather than true.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 111 reloads without the running-task check the refresh item uses.
		if (requestCode == 111) {
			// load data
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
		}
	}

	/**
	 * Setting the bar to GONE when the fade ends keeps the spinner hidden once the animation
	 * completes.
	 */
	final class ProgressFadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressFadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	private final class LoadStatisticsTask extends AsyncTaskBase {

		@Override
		protected ServiceResult<ForumStatistics> doInBackground() {
			// Fetch statistics
			return fetchStatistics();
		}

		/**
		 * Any exception, including one from a missing module, is logged and turned into a null
		 * result, which onPostExecute handles like a failed request.
		 */
		private ServiceResult<ForumStatistics> fetchStatistics() {
			try {
				if (module.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}

				return appContext.forumManager.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			try {
				// getView() can be null if the view is gone; the resulting exception is caught and
				// logged.
				View progressView = getView().findViewById(R.id.progress);
				progressView.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onPostExecute(Object result2) {
			// The base class passes the result as Object, so it is cast back to the type
			// doInBackground returned.
			ServiceResult<ForumStatistics> result = (ServiceResult<ForumStatistics>) result2;

			// Once the fragment is detached, getString and getActivity can no longer be used, so
			// binding is skipped entirely, including the spinner fade.
			if (!isAdded()) {
				return;
			}

			// Bind data to the screen
			if (result == null || !result.success || result.data == null) {

				statsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				if (result != null && result.message != null && result.message.length() > 0) {
					Toast toast = Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG);
					toast.show();
				}
			} else {

				// The default-locale DecimalFormat groups digits, so in an English locale 12345
				// threads becomes "12,345".
				DecimalFormat myFormatter = new DecimalFormat();
				List<StatisticsRow> rows = new ArrayList<StatisticsRow>();
				// Each null count is skipped, so the rows keep the fixed order threads, posts,
				// members, active, online, guests but may be fewer than six.
				if (result.data.totalThreads != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.total_threads);
					row.value = myFormatter.format(result.data.totalThreads);
					rows.add(row);
				}
				if (result.data.totalPosts != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.total_posts);
					row.value = myFormatter.format(result.data.totalPosts);
					rows.add(row);
				}
				if (result.data.totalMembers != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.total_members);
					row.value = myFormatter.format(result.data.totalMembers);
					rows.add(row);
				}
				if (result.data.activeMembers != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.active_members);
					row.value = myFormatter.format(result.data.activeMembers);
					rows.add(row);
				}
				if (result.data.totalOnline != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.total_online);
					row.value = myFormatter.format(result.data.totalOnline);
					rows.add(row);
				}
				if (result.data.guestOnline != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.guest_online);
					row.value = myFormatter.format(result.data.guestOnline);
					rows.add(row);
				}

				// A successful response in which all six counts are null still ends on the empty
				// view.
				if (rows.size() > 0) {
					// create the card and bind data
					StatisticsCard statsCardContent = new StatisticsCard(appContext);
					statsCardContent.rows = rows;
					// rows must be assigned before init(), because the card builds its children
					// from them.
					statsCardContent.init();

					// The first successful load uses setCard. Once a card is set, later loads go
					// through replaceCard instead.
					if (statsCard.getCard() == null) {
						statsCard.setCard(statsCardContent);
					} else {
						statsCard.replaceCard(statsCardContent);
					}

					statsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			try {
				// The view may already be destroyed by the time the task finishes, so the fade is
				// skipped when it is null.
				if (getView() != null) {
					// Fade out the progress spinner
					final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					final Animation fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);

					fadeOutAnim.setAnimationListener(new ProgressFadeOutListener(progressBar));
					progressBar.startAnimation(fadeOutAnim);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onCancelled() {

		}

	}

	/**
	 * Card listing one entry per statistics row. rows must be set before initChildren() builds the
	 * items, or the loop throws.
	 */
	public final class StatisticsCard extends CardWithList {

		/**
		 * Assigned by the fragment before init(); left null, it makes initChildren throw.
		 */
		List<StatisticsRow> rows;
		private List<CardWithList.ListObject> items;

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected List<CardWithList.ListObject> initChildren() {
			// Each row becomes one item with the same grey list icon, in the order the fragment
			// added them.
			items = new ArrayList<CardWithList.ListObject>();
			for (StatisticsRow row : rows) {
				StatisticsRowItem item = new StatisticsRowItem(this);
				item.label = row.label;
				item.value = row.value;
				item.iconRes = R.drawable.ic_view_list_grey600_18dp;
				items.add(item);
			}
			return items;
		}

		@Override
		public int getChildLayoutId() {
            // Uses the same exact "DARK" check as the fragment, so the item layouts match the
            // screen layout.
            if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            }
            else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
		}

		@Override
		protected void initCard() {
			// The card's own empty view is turned off because the fragment shows its separate
			// empty TextView when there are no rows.
			setUseEmptyView(false);
		}

		@Override
		public View setupChildView(CardWithList.ListObject card, View view) {

			// initialize view
			TextView labelTextView = (TextView) view.findViewById(R.id.row_label);
			TextView valueTextView = (TextView) view.findViewById(R.id.row_value);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

			// bind data
			StatisticsRowItem item = (StatisticsRowItem) card;

			labelTextView.setText(item.label);

			// Values longer than 20 characters are cut to the first 19 plus "...", so a
			// 25-character value shows as 22 characters; a value of exactly 20 shows whole.
			if (item.value.length() > 20) {
				valueTextView.setText(item.value.substring(0, 19) + "...");
			} else {
				valueTextView.setText(item.value);
			}

			icon.setImageResource(item.iconRes);
			// Every icon is tinted with the same fixed semi-transparent blue, whatever the theme.
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		protected CardHeader initCardHeader() {
			// The title comes from a string resource and is drawn in setupInnerViewElements.
			StatisticsHeaderCard header = new StatisticsHeaderCard(getContext());
			header.setTitle(getString(R.string.statistics));
			return header;
		}

		public final class StatisticsRowItem extends CardWithList.DefaultListObject {

			public String label;
			public String value;
			public int iconRes;

			public StatisticsRowItem(Card parentCard) {
				super(parentCard);

				// On click listener
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public void onItemClick(CardWithList.ListObject card) {
						StatisticsRowItem item = (StatisticsRowItem) card;
						Toast.makeText(appContext, item.value, Toast.LENGTH_LONG).show();
					}
				});
			}

		}

		public final class StatisticsHeaderCard extends CardHeader {

			public String iconUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public void setupInnerViewElements(View view) {

				// Without a view there is nothing to bind, so the icon and title are left as they
				// are.
				if (view == null) {
					return;
				}

				SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
				if (imageView != null) {
					// TextUtils.isEmpty treats null and "" the same, so the icon view is hidden in
					// both cases.
					if (TextUtils.isEmpty(iconUrl)) {
						imageView.setVisibility(View.GONE);
					} else {
						try {
							// Passing the current controller through setOldController lets Fresco
							// reuse it instead of building a new one on each bind.
							PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
									.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
							builder.setTapToRetryEnabled(false);
							imageView.setController(builder
									.setOldController(imageView.getController()).build());
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}

				}

				TextView titleTextView = (TextView) view.findViewById(R.id.card_header_title);
				if (titleTextView != null) {
					titleTextView.setText(mTitle);

                    // The title color follows the same exact "DARK" check; any other theme value
                    // gets the light title color.
                    if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                        titleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    }
                    else {
                        titleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }

				}
			}

		}

	}

}
