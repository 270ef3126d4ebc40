/*
 * Builds a details page for the catalog item passed in the hosting activity's intent, using video
 * details that the hosting VideoLoaderActivity has already fetched. onCreate reads the item and
 * runs setupUi. setupUi first picks the related items and the next item to play, then adds a
 * details overview row whose actions depend on the video's access level and the user's login and
 * premium state. It then adds a row of related items and loads the background. Login, purchase and
 * playback screens are started for a result, and onActivityResult either restarts the page or
 * moves on to the next item.
 */
package com.jalnelin.tv_v2.model.videopage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v17.leanback.app.DetailsFragment;
import android.support.v17.leanback.app.DetailsFragmentBackgroundController;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.DetailsOverviewRow;
import android.support.v17.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import android.support.v17.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jalnelin.video.meta.VideoInfo;
import com.jalnelin.tv_v2.R;
import com.jalnelin.tv_v2.model.auth.AuthActivity;
import com.jalnelin.tv_v2.model.auth.plans.PlansActivity;
import com.jalnelin.tv_v2.model.auth.user.AuthUser;
import com.jalnelin.tv_v2.model.catalog.CatalogItem;
import com.jalnelin.tv_v2.model.catalog.CatalogItems;
import com.jalnelin.tv_v2.model.home.CardPresenter;
import com.jalnelin.tv_v2.screens.HomeBase;
import com.jalnelin.tv_v2.screens.PlaybackBaseActivity;
import com.jalnelin.util.Logger;

import java.util.List;

public class VideoDetailsFragment extends DetailsFragment {

  // Models
  private CatalogItem movie;
  /**
   * Item to play after the current one finishes. loadRelatedVideos sets it, and playVideo passes
   * it to the playback screen; it stays null when no related item exists.
   */
  private CatalogItem nextMovie;

  /**
   * Details taken from the hosting activity; they supply the overview row's text and decide which
   * action is offered.
   */
  private VideoInfo videoDetails;

  // Views
  private DetailsFragmentBackgroundController backgroundController;
  /**
   * Top-level rows: the details overview row first, then the related row. Both image callbacks
   * refresh its whole range.
   */
  private ArrayObjectAdapter rowsAdapter;
  /**
   * Maps row classes to presenters. The DetailsOverviewRow and ListRow presenters are registered
   * after their rows are added but before setAdapter.
   */
  private ClassPresenterSelector presenterSelector;
  /**
   * Related items built by loadRelatedVideos; it must be set before setupRelatedMoviesRow wraps it
   * in a ListRow.
   */
  private ArrayObjectAdapter relatedAdapter;

  private void setupDetailsOverviewRow() {
    Logger.logDebug(
        "VideoDetailsFragment",
        "doInBackground: " + movie.toString());

    Logger.logDebug(
        "VideoDetailsFragment",
        "setupDetailsOverviewRow: " + videoDetails.getDescription());

    // The row's text comes from the fetched details, while the card and background images come
    // from the item in the intent.
    final DetailsOverviewRow row = new DetailsOverviewRow(
        CatalogItems.buildItem(videoDetails));

    // The default image is shown until Glide delivers the card image.
    row.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.default_background));
    // Card size in pixels; at a density of 2.0, 313 by 176 dp becomes 626 by 352.
    int width = dpToPx(getActivity().getApplicationContext(), 313);
    int height = dpToPx(getActivity().getApplicationContext(), 176);

    // Load card image
    Glide.with(getActivity())
        .load(movie.getCardImageUrl())
        .centerCrop()
        .error(R.drawable.default_background)
        .into(
        new SimpleTarget<GlideDrawable>(width, height) {
          @Override
          public void onResourceReady(
              GlideDrawable resource,
              GlideAnimation<? super GlideDrawable> glideAnimation) {

            Logger.logDebug("VideoDetailsFragment", "details overview card image url ready: " + resource);
            row.setImageDrawable(resource);
            // Notifying the whole range redraws the overview row so that the new drawable appears.
            rowsAdapter.notifyArrayItemRangeChanged(0, rowsAdapter.size());
          }
        });

    // The click listener reads these action ids back: 1 plays, 2 opens login, 3 opens plans.
    ArrayObjectAdapter actions = new ArrayObjectAdapter();

    AuthUser auth = new AuthUser(getActivity());

    // Premium videos need a logged-in premium user, registered videos need any logged-in user, and
    // other videos need no login. When playback is allowed, playVideo starts it at once, so
    // nextMovie must already be set by loadRelatedVideos.
    if (videoDetails.isPremium()) {

      if (auth.isLoggedIn() && auth.isPremiumUser()) {
        actions.add(new Action(1, "PLAY", "NOW"));
        playVideo();
      } else if (auth.isLoggedIn() && !auth.isPremiumUser()) {
        actions.add(new Action(3, "BUY", "NOW"));
      } else {
        actions.add(new Action(2, "LOGIN", "REQUIRED"));
      }

    } else if (videoDetails.isRegistered()) {

      if (auth.isLoggedIn()) {
        actions.add(new Action(1, "PLAY", "NOW"));
        playVideo();
      } else {
        actions.add(new Action(2, "LOGIN", "REQUIRED"));
      }

    } else {
      actions.add(new Action(1, "PLAY", "NOW"));
      playVideo();
    }

    row.setActionsAdapter(actions);
    rowsAdapter.add(row);
  }

  private void setupDetailsPresenter() {
    FullWidthDetailsOverviewRowPresenter presenter =
        new FullWidthDetailsOverviewRowPresenter(new MovieDetailsPresenter());
    presenter.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.selected_background));

    // Shared element transition for the "hero" view
    FullWidthDetailsOverviewSharedElementHelper helper = new FullWidthDetailsOverviewSharedElementHelper();
    // The overview image takes part in a shared element entrance transition named "hero".
    helper.setSharedElementEnterTransition(getActivity(), "hero");

    presenter.setListener(helper);

    presenter.setParticipatingEntranceTransition(true);
    presenter.setOnActionClickedListener(
        new OnActionClickedListener() {

          @Override
          public void onActionClicked(Action action) {

            // Request codes 1 and 3 match the branches in onActivityResult that reload the page
            // after a success.
            if (action.getId() == 1) {
              playVideo();
            } else if (action.getId() == 2) {
              Intent intent = AuthActivity.createIntent(getActivity());
              startActivityForResult(intent, 1);
            } else if (action.getId() == 3) {
              Intent intent = PlansActivity.createIntent(getActivity());
              startActivityForResult(intent, 3);
            } else {
              Toast.makeText(getActivity(),
                  action.toString(),
                  Toast.LENGTH_SHORT).show();
            }
          }
        });
    presenterSelector.addClassPresenter(DetailsOverviewRow.class, presenter);
  }

  private void playVideo() {

    // Items opened from search play alone: no next item is passed and no result is awaited, so
    // finishing playback does not advance to another item.
    boolean fromSearch =
        getActivity().getIntent().getBooleanExtra(
            "Searched_movie", false);
    Logger.logDebug("playVideo: showSearchResults: " + fromSearch);

    Intent intent = PlaybackBaseActivity.createIntent(getActivity());
    intent.putExtra("Movie", movie);

    if (fromSearch) {
      startActivity(intent);
    } else {
      intent.putExtra("next_Movie", nextMovie);
      // Request code 2 lets onActivityResult call playNextVideo when playback ends with RESULT_OK.
      startActivityForResult(intent, 2);
    }
  }

  private void loadRelatedVideos() {

    boolean fromSearch =
        getActivity().getIntent()
            .getBooleanExtra("Searched_movie", false);

    // Items opened from search are matched against the recent list, and all others against the
    // featured list.
    List<CatalogItem> catalog =
        (fromSearch)
            ? CatalogItems.recent
            : CatalogItems.featured;

    nextMovie = null;

    // Each related item is drawn by CardPresenter.
    ArrayObjectAdapter taxonomyMoviesAdapter = new ArrayObjectAdapter(new CardPresenter());

    String taxonomy = movie.getTaxonomy();

    // firstRelatedMovie keeps the first related item, and nextRelatedMovie keeps the first related
    // item after the current one.
    CatalogItem firstRelatedMovie = null;
    CatalogItem nextRelatedMovie = null;
    boolean flagMatchFound = false;

    // Example: with featured [A drama, B comedy, C drama (current), D drama], the related items
    // are A and D, firstRelatedMovie is A and nextRelatedMovie is D, so nextMovie becomes D. If C
    // were last, nextMovie would wrap round to A.
    for (int j = 0; j < catalog.size(); j++) {
      // Items equal to the current one are left out of the related row. Once one is seen, the
      // first related item found after it becomes the next item.
      if (catalog.get(j).equals(movie)) {
        flagMatchFound = true;
      } else {

        // Search results are all related; otherwise only items of the same taxonomy
        CatalogItem taxonomyMatchMovie =
            (fromSearch
                || taxonomy == null
                || taxonomy.equalsIgnoreCase(catalog.get(j).getTaxonomy()))
                ? catalog.get(j)
                : null;

        if (taxonomyMatchMovie == null) {
          continue;
        }

        taxonomyMoviesAdapter.add(taxonomyMatchMovie);

        if (firstRelatedMovie == null) {
          firstRelatedMovie = taxonomyMatchMovie;
        }

        if (flagMatchFound && nextRelatedMovie == null) {
          nextRelatedMovie = taxonomyMatchMovie;
        }
      }
    }

    // The first related item is the fallback, and it is overridden by the first related item after
    // the current one. With no related item, nextMovie stays null.
    if (firstRelatedMovie != null) {
      nextMovie = firstRelatedMovie;
    }

    if (nextRelatedMovie != null) {
      nextMovie = nextRelatedMovie;
    }

    relatedAdapter = taxonomyMoviesAdapter;
  }

  private void setupRelatedMoviesRow() {

    String subcategories[] = {
        getString(R.string.related_movies)
    };

    HeaderItem moviesHeader =
        new HeaderItem(0, subcategories[0]);
    // The header id is 0 and the title comes from the related_movies string.
    rowsAdapter.add(new ListRow(moviesHeader, relatedAdapter));
    presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
  }

  private void playNextVideo() {

    Logger.logDebug("onActivityResult: playNextVideo");

    // Nothing follows when there is no related item, and an item never replays itself as its own
    // next.
    if (nextMovie == null) {
      return;
    }
    if (nextMovie.equals(movie)) {
      return;
    }

    CatalogItem item = nextMovie;
    Logger.logDebug("VideoDetailsFragment", "Playing next video. Item: " + item.toString());

    // Reuses this activity's intent with the next item stored under the R.string.movie key.
    // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance instead of stacking
    // another.
    Intent intent = getActivity().getIntent();
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra(getResources().getString(R.string.movie), item);
    getActivity().startActivity(intent);
  }

  private void updateBackground(CatalogItem movie) {

    // Parallax is enabled before the bitmap arrives, so the cover scrolls with the rows once it is
    // set.
    backgroundController.enableParallax();

    Glide.with(getActivity())
        .load(movie.getBackgroundImageUrl())
        .asBitmap()
        .centerCrop()
        .error(R.drawable.default_background)
        .into(
            new SimpleTarget<Bitmap>() {
              @Override
              public void onResourceReady(
                  Bitmap resource,
                  GlideAnimation<? super Bitmap> glideAnimation) {
                backgroundController.setCoverBitmap(resource);
                // The whole row range is refreshed after the cover bitmap changes.
                rowsAdapter.notifyArrayItemRangeChanged(0, rowsAdapter.size());
              }
            });

  }

  private void setupUi() {

    // The cast requires the host to be a VideoLoaderActivity. Its details must already be fetched,
    // because the overview row reads them directly.
    videoDetails =
        ((VideoLoaderActivity) getActivity())
            .getVideoDetails();
    // This runs first because setupDetailsOverviewRow may call playVideo, which passes nextMovie,
    // and because setupRelatedMoviesRow needs relatedAdapter.
    loadRelatedVideos();

    presenterSelector = new ClassPresenterSelector();
    // The adapter is created before the row setup methods, which add rows to it.
    rowsAdapter = new ArrayObjectAdapter(presenterSelector);

    setupDetailsOverviewRow();
    setupDetailsPresenter();
    setupRelatedMoviesRow();

    setAdapter(rowsAdapter);

    updateBackground(movie);
    setOnItemViewClickedListener(new ItemClickListener());
  }

  private final class ItemClickListener implements OnItemViewClickedListener {
    @Override
    public void onItemClicked(
        Presenter.ViewHolder itemViewHolder,
        Object item,
        RowPresenter.ViewHolder rowViewHolder,
        Row row) {

      if (item instanceof CatalogItem) {
        Logger.logDebug("VideoDetailsFragment", "Item: " + item.toString());
        // Restarts the hosting activity with the clicked item; unlike playNextVideo, no CLEAR_TOP
        // flag is added.
        Intent intent = getActivity().getIntent();
        intent.putExtra(getResources().getString(R.string.movie), (CatalogItem) item);
        getActivity().startActivity(intent);
      }
    }
  }

  public int dpToPx(
      Context context,
      int dp) {
    float density =
        context.getResources().getDisplayMetrics().density;
    // Rounds to the nearest pixel; for example, 313 dp at a density of 1.5 is 469.5, which rounds
    // to 470.
    return Math.round(dp * density);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.logDebug("onActivityResult: " + requestCode);

    // Reload the details page only after a successful login or purchase
    boolean showOK = false;

    // A login (code 1) counts only with RESULT_OK and a user who is now logged in. A purchase
    // (code 3) counts only with RESULT_OK and a user who is now premium.
    if (requestCode == 1) {
      if (resultCode == Activity.RESULT_OK) {
        AuthUser auth = new AuthUser(getActivity());
        if (auth.isLoggedIn()) {
          showOK = true;
        }
      }
    } else if (requestCode == 3) {
      if (resultCode == Activity.RESULT_OK) {
        AuthUser auth = new AuthUser(getActivity());
        if (auth.isPremiumUser()) {
          showOK = true;
        }
      }
    } else if (requestCode == 2
        && resultCode == Activity.RESULT_OK) {
      Logger.logDebug("onActivityResult: video playback completed");
      // Playback (code 2) returning RESULT_OK advances to nextMovie.
      playNextVideo();
    }

    if (showOK) {
      // Restarting with the same intent rebuilds the page, so the actions reflect the new login or
      // premium state.
      Intent intent = getActivity().getIntent();
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d("VideoDetailsFragment", "onCreate DetailsFragment");
    super.onCreate(savedInstanceState);

    // It is created here because updateBackground, reached through setupUi, uses it.
    backgroundController = new DetailsFragmentBackgroundController(this);

    nextMovie = null;
    movie =
        (CatalogItem) getActivity().getIntent()
            .getSerializableExtra("Movie");

    // Without an item there is nothing to show, so the home screen is opened and setupUi is
    // skipped.
    if (movie == null) {
      Intent intent = HomeBase.createHomeIntent(getActivity());
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      return;
    }

    setupUi();
  }
}
