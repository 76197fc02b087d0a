/*
 * Shows the saved packing or task list as an editable list, with a themed background and, unless
 * either purchase flag is set, an adaptive banner ad. onCreate reads every stored VCTask into
 * mGoals as Goal items and hands that list to a BatAdapter. The add, delete and move callbacks
 * then change mGoals in place and tell the adapter which animation to run. Nothing goes back to
 * the database until onBackPressed, which wipes the table and rewrites the whole list in its
 * current order.
 */
package fenvedex.tools.vacationcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.yalantis.beamazingtoday.interfaces.BatModel;
import com.yalantis.beamazingtoday.listeners.BatListener;
import com.yalantis.beamazingtoday.listeners.OnItemClickListener;
import com.yalantis.beamazingtoday.listeners.OnOutsideClickedListener;
import com.yalantis.beamazingtoday.ui.adapter.BatAdapter;
import com.yalantis.beamazingtoday.ui.animator.BatItemAnimator;
import com.yalantis.beamazingtoday.ui.callback.BatCallback;
import com.yalantis.beamazingtoday.ui.widget.BatRecyclerView;
import com.yalantis.beamazingtoday.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import fenvedex.tools.vacationcountdown.userimage.CenterCropDrawable;

public class PList extends AppCompatActivity implements BatListener, OnItemClickListener, OnOutsideClickedListener {
    ImageView bgImage;
    Context context;
    DatabaseHandler db;
    /**
     * Backing list shared with mAdapter. Every change must be made here first and then reported
     * through mAdapter.notify, or the rows shown will fall out of step with the data.
     */
    private List<BatModel> mGoals;
    private BatItemAnimator mAnimator;
    private BatAdapter mAdapter;
    private BatRecyclerView mRecyclerView;
    Activity activity = this;
    String adIDinter;
    FrameLayout adContainerView;
    int activeCD;
    SharedPreferences sP;
    Vector<String> tasks;
    int pos, bg, themeID, themeCD2, themeCD3;
    AdView adView;
    boolean adsAreRemoved, hasPremium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.plist);

        context = this;
        sP = PreferenceManager.getDefaultSharedPreferences(this);
        bgImage = findViewById(R.id.bgimage);

        adView = findViewById(R.id.adView);

        // Either purchase flag is enough to skip the banner. Both default to false, so a fresh
        // install shows ads.
        adsAreRemoved = sP.getBoolean(getResources().getString(R.string.skuremoveads), false);
        hasPremium = sP.getBoolean(getResources().getString(R.string.skupremium), false);

        adContainerView = findViewById(R.id.adContainerPlist);

        themeID = sP.getInt("theme", 0);
        activeCD = sP.getInt("selectedCD", 0);
        themeCD2 = sP.getInt("themeCD2", 0);
        themeCD3 = sP.getInt("themeCD3", 0);

        // Utils picks a drawable resource id from the active countdown and its theme values.
        // Wrapping it in CenterCropDrawable lets the image fill the content view without
        // stretching.
        bg = Utils.getBackgroundTheme(activity, context, bg, activeCD, themeID, themeCD2, themeCD3);
        Drawable d = ContextCompat.getDrawable(context, bg);
        CenterCropDrawable cropDrawable = new CenterCropDrawable(d);
        View v = (findViewById(android.R.id.content));
        v.setBackground(cropDrawable);

        adIDinter = getResources().getString(R.string.adIDinter);

        if (!hasPremium) {
            if (!adsAreRemoved) {
                loadBanner();
            }
        }

        db = new DatabaseHandler(this);
        TextView textView = findViewById(R.id.text_title);
        textView.setTypeface(TypefaceUtil.getAvenirTypeface(this));

        mGoals = new ArrayList<>();
        pos = mGoals.size();
        List<VCTask> vcTasks = db.getAllTasks();

        // The database stores checked as an int, so 1 maps to true and any other value to false.
        // onBackPressed writes the same 0/1 encoding back.
        for (VCTask t : vcTasks) {
            Goal goal = new Goal(t.getName());
            goal.setChecked((t.isChecked() == 1));
            mGoals.add(goal);
        }

        mRecyclerView = findViewById(R.id.bat_recycler_view);
        mRecyclerView.setAddButtonColor(ContextCompat.getColor(this, R.color.blue));
        mAnimator = new BatItemAnimator();
        mRecyclerView.getView().setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.getView().setPadding(0,0,0,55);
        mAdapter = new BatAdapter(mGoals, this, mAnimator)
                .setOnItemClickListener(this)
                .setOnOutsideClickListener(this);
        mRecyclerView.getView().setAdapter(mAdapter);

        new ItemTouchHelper(new BatCallback(this)).attachToRecyclerView(mRecyclerView.getView());
        mRecyclerView.getView().setItemAnimator(mAnimator);
        mRecyclerView.setAddItemListener(this);

        // Tapping the empty root area undoes the add-field animation, the same as
        // onOutsideClicked.
        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.revertAnimation();
            }
        });
    }

    @Override
    public void add(String text) {
        // New goals go in at index 0, so they appear at the top of the list.
        mGoals.add(0, new Goal(text));
        // animation type 0: insert
        mAdapter.notify(0, 0);
    }

    @Override
    public void delete(int position) {
        mGoals.remove(position);
        // animation type 1: delete
        mAdapter.notify(1, position);
    }

    @Override
    public void move(int from, int to) {
        // Negative indices are ignored without any change. For example, with [A,B,C], move(0,2)
        // removes A to give [B,C] and then inserts it at 2, giving [B,C,A].
        if (from >= 0 && to >= 0) {
            // The animator is told the target position before the adapter is notified, so it can
            // animate the row landing there.
            mAnimator.setPosition(to);
            BatModel model = mGoals.get(from);
            mGoals.remove(model);
            mGoals.add(to, model);
            // animation type 2: move
            mAdapter.notify(2, from, to);
            // When the move involves the first row, scrolling to the smaller index keeps the top
            // of the list in view.
            if (from == 0 || to == 0) {
                mRecyclerView.getView().scrollToPosition(Math.min(from, to));
            }
        }
    }

    @Override
    public void onClick(BatModel item, int position) {
        // A tap does not edit the item. It only shows how to delete one.
        Toast.makeText(this, "Swipe right to delete.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onOutsideClicked() {
        mRecyclerView.revertAnimation();
    }

    //----------------------ADMOB--------------------------------
    private void activateAdsForTesting() {
        adsAreRemoved = false;
    }

    private void loadBanner() {

        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adIDadaptivebannermisc));
        // Clears the container first so that only one banner is ever attached.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // Determine the screen width to use for the ad width.
        AdSize adSize = getAdSize();

        // Set the adaptive ad size to the ad view.

        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to dp, which the adaptive size call expects. For
        // example, 1080 px at density 3.0 gives 360 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed() {
        // Saving is a full replace: every stored task is deleted, then each item is written again.
        // Leaving the screen any other way does not save the edits.
        db.deleteAll();
        for (int i = 0; i < mGoals.size(); i++) {
            boolean checkedBool = mGoals.get(i).isChecked();
            int checked = 0;
            if (checkedBool) {
                checked = 1;
            }
            // The list index i becomes the task's first value, so it records the list order at the
            // time of saving.
            db.addTask(new VCTask(i, mGoals.get(i).getText(), checked));
        }
        super.onBackPressed();
    }

}
