/*
 * Shows a random travel destination with its flag each time the user taps the flag frame, after a
 * three-second animation that flips through numbered flag drawables. onCreate fills a
 * country-to-drawable-name map, reads purchase flags from the default SharedPreferences to decide
 * whether to load an adaptive banner, and shuffles the destination list. A tap starts a
 * Handler-driven Runnable that swaps the flag image every 50 ms; a delayed task stops it after
 * 3000 ms and calls showNextDestination, which advances a cursor through the shuffled list and
 * resolves the flag by resource name. The interstitial methods keep at most one loaded ad in a
 * field and clear it once it is shown, fails to show or is dismissed.
 */
package fenvedex.tools.vacationcountdown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fenvedex.tools.vacationcountdown.userimage.CenterCropDrawable;

public class WhereTo extends Activity {

    Context context;
    /**
     * Default shared preferences, read once in onCreate for the countdown and theme ints and for
     * both purchase flags.
     */
    SharedPreferences sP;
    /**
     * All four are read with a default of 0, so a missing key yields 0 rather than an error.
     */
    int themeID, activeCD, themeCD2, themeCD3;
    Activity activity = this;
    /**
     * Holds the resource id of bg1; the visible background is built separately in onCreate from
     * the same drawable.
     */
    int bg;
    ImageView bgImage;
    FrameLayout adContainerView;
    AdView adView;
    FrameLayout imgFlagFrame;

    /**
     * Either flag being true stops onCreate from loading the banner; both default to false when
     * the preference is absent, so ads load unless a purchase was stored.
     */
    boolean adsAreRemoved, hasPremium;
    String adIDbannermisc, adIDinter;
    String fact, headline;
    Button next, share;

    private ImageView imgFlag;
    private TextView tvCity, tvCountry, tvTitle;
    /**
     * Starts at -1 so the first showNextDestination call increments it to index 0 of the shuffled
     * list.
     */
    private int current = -1;
    /**
     * Set while the flag animation runs; the tap listener skips starting a second run, and the
     * animator Runnable stops reposting itself once it turns false.
     */
    private boolean isAnimating = false;
    /**
     * Frame counter for the running animation, reset to 0 at each start and turned into a drawable
     * name "card" + index.
     */
    private int animationIndex = 0;

    /**
     * Keys are compared exactly, case included, against the country half of each destination. A
     * country without a key, such as "Cuba", gets no flag lookup.
     */
    Map<String, String> flagMap = new HashMap<>();


    // List of destinations
    private List<String> destinations = Arrays.asList(
            "Hong Kong, Hong Kong",
            "Singapore, Singapore",
            "Bangkok, Thailand",
            "London, United Kingdom",
            "Macau, Macau",
            "Kuala Lumpur, Malaysia",
            "Shenzhen, China",
            "New York City, USA",
            "Antalya, Turkey",
            "Paris, France",
            "Istanbul, Turkey",
            "Rome, Italy",
            "Dubai, United Arab Emirates",
            "Guangzhou, China",
            "Phuket, Thailand",
            "Mecca, Saudi Arabia",
            "Pattaya, Thailand",
            "Taipei City, Taiwan",
            "Prague, Czech Republic",
            "Shanghai, China",
            "Las Vegas, USA",
            "Miami, USA",
            "Barcelona, Spain",
            "Moscow, Russia",
            "Beijing, China",
            "Los Angeles, USA",
            "Budapest, Hungary",
            "Vienna, Austria",
            "Amsterdam, Netherlands",
            "Sofia, Bulgaria",
            "Madrid, Spain",
            "Orlando, USA",
            "Ho Chi Minh City, Vietnam",
            "Lima, Peru",
            "Berlin, Germany",
            "Tokyo, Japan",
            "Warsaw, Poland",
            "Chennai, India",
            "Cairo, Egypt",
            "Nairobi, Kenya",
            "Hangzhou, China",
            "Milan, Italy",
            "San Francisco, USA",
            "Buenos Aires, Argentina",
            "Venice, Italy",
            "Mexico City, Mexico",
            "Dublin, Ireland",
            "Seoul, South Korea",
            "Mugla, Turkey",
            "Mumbai, India",
            "Denpasar, Indonesia",
            "Delhi, India",
            "Toronto, Canada",
            "Zhuhai, China",
            "St Petersburg, Russia",
            "Burgas, Bulgaria",
            "Sydney, Australia",
            "Djerba, Tunisia",
            "Munich, Germany",
            "Johannesburg, South Africa",
            "Cancun, Mexico",
            "Edirne, Turkey",
            "Suzhou, China",
            "Bucharest, Romania",
            "Punta Cana, Dominican Republic",
            "Agra, India",
            "Jaipur, India",
            "Brussels, Belgium",
            "Nice, France",
            "Chiang Mai, Thailand",
            "Sharm el-Sheikh, Egypt",
            "Lisbon, Portugal",
            "East Province, Saudi Arabia",
            "Marrakech, Morocco",
            "Jakarta, Indonesia",
            "Manama, Bahrain",
            "Hanoi, Vietnam",
            "Honolulu, USA",
            "Manila, Philippines",
            "Guilin, China",
            "Auckland, New Zealand",
            "Siem Reap, Cambodia",
            "Sousse, Tunisia",
            "Amman, Jordan",
            "Vancouver, Canada",
            "Abu Dhabi, United Arab Emirates",
            "Kiev, Ukraine",
            "Doha, Qatar",
            "Florence, Italy",
            "Rio de Janeiro, Brazil",
            "Melbourne, Australia",
            "Washington D.C., USA",
            "Riyadh, Saudi Arabia",
            "Christchurch, New Zealand",
            "Frankfurt, Germany",
            "Baku, Azerbaijan",
            "Sao Paulo, Brazil",
            "Harare, Zimbabwe",
            "Kolkata, India",
            "Nanjing, China",
            "Cape Town, South Africa",
            "Reykjavik, Iceland",
            "Oslo, Norway",
            "Edinburgh, United Kingdom",
            "Brisbane, Australia",
            "Zagreb, Croatia",
            "Doha, Qatar",
            "Panama City, Panama",
            "Cusco, Peru",
            "Tbilisi, Georgia",
            "San Jose, Costa Rica",
            "Ljubljana, Slovenia",
            "Havana, Cuba",
            "Beirut, Lebanon",
            "Santiago, Chile",
            "Montevideo, Uruguay",
            "Vilnius, Lithuania",
            "Tunis, Tunisia",
            "Luxembourg City, Luxembourg",
            "Valletta, Malta",
            "Krakow, Poland",
            "Dubrovnik, Croatia",
            "Split, Croatia",
            "Lucerne, Switzerland",
            "Zermatt, Switzerland",
            "Tallinn, Estonia",
            "Riga, Latvia",
            "Gdansk, Poland",
            "Skopje, North Macedonia",
            "Tirana, Albania",
            "Kotor, Montenegro",
            "Chisinau, Moldova",
            "Vaduz, Liechtenstein",
            "Bratislava, Slovakia",
            "Chicago, USA",
            "Seattle, USA",
            "Boston, USA",
            "New Orleans, USA",
            "San Diego, USA",
            "Dallas, USA",
            "Houston, USA",
            "Philadelphia, USA",
            "Phoenix, USA",
            "Atlanta, USA",
            "Guadalajara, Mexico",
            "Monterrey, Mexico",
            "Tijuana, Mexico",
            "Merida, Mexico",
            "San Miguel de Allende, Mexico"

    );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whereshouldigo);
        context = this;
        sP = PreferenceManager.getDefaultSharedPreferences(this);

        // Values are drawable names, resolved at runtime by getIdentifier rather than through R
        // fields, so a renamed or missing drawable is not caught at build time; the lookup just
        // returns 0 and the flag image is left unchanged. Keys for countries not in the
        // destination list are never looked up.
        flagMap.put("Germany", "card1");
        flagMap.put("Italy", "card2");
        flagMap.put("USA", "card3");
        flagMap.put("Japan", "card4");
        flagMap.put("Samoa", "card5");
        flagMap.put("France", "card6");
        flagMap.put("Uganda", "card7");
        flagMap.put("Ukraine", "card8");
        flagMap.put("French Southern Territories", "card9");
        flagMap.put("Romania", "card10");
        flagMap.put("United Kingdom", "card11");
        flagMap.put("Singapore", "card12");
        flagMap.put("Portugal", "card13");
        flagMap.put("Palestine", "card14");
        flagMap.put("Nepal", "card15");
        flagMap.put("Nauru", "card16");
        flagMap.put("Mauritius", "card17");
        flagMap.put("Malta", "card18");
        flagMap.put("Moldova", "card19");
        flagMap.put("Monaco", "card20");
        flagMap.put("Cayman Islands", "card21");
        flagMap.put("Kuwait", "card22");
        flagMap.put("Iceland", "card23");
        flagMap.put("Iran", "card24");
        flagMap.put("Guinea-Bissau", "card25");
        flagMap.put("Guyana", "card26");
        flagMap.put("Georgia", "card27");
        flagMap.put("Estonia", "card28");
        flagMap.put("Colombia", "card29");
        flagMap.put("Cameroon", "card30");
        flagMap.put("China", "card31");
        flagMap.put("Bhutan", "card32");
        flagMap.put("Afghanistan", "card33");
        flagMap.put("Bosnia and Herzegovina", "card34");
        flagMap.put("Bahamas", "card35");
        flagMap.put("Azerbaijan", "card36");
        flagMap.put("United Arab Emirates", "card37");
        flagMap.put("Yemen", "card38");
        flagMap.put("Maldives", "card39");
        flagMap.put("Tanzania", "card40");
        flagMap.put("Sweden", "card41");
        flagMap.put("Puerto Rico", "card42");
        flagMap.put("Norway", "card43");
        flagMap.put("Tunisia", "card44");
        flagMap.put("Andorra", "card45");
        flagMap.put("Iraq", "card46");
        flagMap.put("South Korea", "card47");
        flagMap.put("Algeria", "card48");
        flagMap.put("Chile", "card49");
        flagMap.put("Brazil", "card50");
        flagMap.put("Taiwan", "card51");
        flagMap.put("South Africa", "card52");
        flagMap.put("Togo", "card53");
        flagMap.put("Slovenia", "card54");
        flagMap.put("Israel", "card55");
        flagMap.put("Kazakhstan", "card56");
        flagMap.put("Barbados", "card57");
        flagMap.put("Antigua and Barbuda", "card58");
        flagMap.put("Thailand", "card59");
        flagMap.put("Paraguay", "card60");
        flagMap.put("New Zealand", "card61");
        flagMap.put("Australia", "card62");
        flagMap.put("Malawi", "card63");
        flagMap.put("Laos", "card64");
        flagMap.put("Philippines", "card65");
        flagMap.put("Ireland", "card66");
        flagMap.put("Botswana", "card67");
        flagMap.put("Uruguay", "card68");
        flagMap.put("Mexico", "card69");
        flagMap.put("Madagascar", "card70");
        flagMap.put("Lebanon", "card71");
        flagMap.put("Jamaica", "card72");
        flagMap.put("Honduras", "card73");
        flagMap.put("Ghana", "card74");
        flagMap.put("Belgium", "card75");
        flagMap.put("Canada", "card76");
        flagMap.put("North Macedonia", "card77");
        flagMap.put("Cyprus", "card78");
        flagMap.put("Faroe Islands", "card79");
        flagMap.put("Greece", "card80");
        flagMap.put("Switzerland", "card81");
        flagMap.put("Cote d'Ivoire", "card82");
        flagMap.put("Czech Republic", "card83");
        flagMap.put("Croatia", "card84");
        flagMap.put("Finland", "card85");
        flagMap.put("Malaysia", "card86");
        flagMap.put("Argentina", "card87");
        flagMap.put("Spain", "card88");
        flagMap.put("India", "card89");
        flagMap.put("Liberia", "card90");
        flagMap.put("Austria", "card91");
        flagMap.put("Albania", "card92");
        flagMap.put("Turkey", "card93");
        flagMap.put("Denmark", "card94");
        flagMap.put("Qatar", "card95");
        flagMap.put("American Samoa", "card96");
        flagMap.put("Angola", "card97");
        flagMap.put("Armenia", "card98");
        flagMap.put("Aruba", "card99");
        flagMap.put("Bahrain", "card100");
        flagMap.put("Belarus", "card101");
        flagMap.put("Belize", "card102");
        flagMap.put("Benin", "card103");
        flagMap.put("Bolivia", "card104");
        flagMap.put("Brunei", "card105");
        flagMap.put("Bulgaria", "card106");
        flagMap.put("Burkina Faso", "card107");
        flagMap.put("Burma", "card108");
        flagMap.put("Burundi", "card109");
        flagMap.put("Cambodia", "card110");
        flagMap.put("Cape Verde", "card111");
        flagMap.put("Central African Republic", "card112");
        flagMap.put("Chad", "card113");
        flagMap.put("Christmas Island", "card114");
        flagMap.put("Democratic Republic of Congo", "card115");
        flagMap.put("Cook Islands", "card116");
        flagMap.put("Djibouti", "card117");
        flagMap.put("Dominica", "card118");
        flagMap.put("Dominican Republic", "card119");
        flagMap.put("East Timor", "card120");
        flagMap.put("Eritrea", "card121");
        flagMap.put("Ethiopia", "card122");
        flagMap.put("Fiji", "card123");
        flagMap.put("Gabon", "card124");
        flagMap.put("Gambia", "card125");
        flagMap.put("Gibraltar", "card126");
        flagMap.put("Greenland", "card127");
        flagMap.put("Guinea", "card128");
        flagMap.put("Hungary", "card129");
        flagMap.put("Indonesia", "card130");
        flagMap.put("Jordan", "card131");
        flagMap.put("Kenya", "card132");
        flagMap.put("Kiribati", "card133");
        flagMap.put("North Korea", "card134");
        flagMap.put("Marshall Islands", "card135");
        flagMap.put("Grenada", "card136");
        flagMap.put("Namibia", "card137");
        flagMap.put("Papua New Guinea", "card138");
        flagMap.put("Saudi Arabia", "card139");
        flagMap.put("Seychelles", "card140");
        flagMap.put("Swaziland", "card141");
        flagMap.put("Egypt", "card142");
        flagMap.put("Bangladesh", "card143");
        flagMap.put("Republic of Congo", "card144");
        flagMap.put("Costa Rica", "card145");
        flagMap.put("Equatorial Guinea", "card146");
        flagMap.put("Kyrgyzstan", "card147");
        flagMap.put("Guatemala", "card148");
        flagMap.put("Libya", "card149");
        flagMap.put("Liechtenstein", "card150");
        flagMap.put("Latvia", "card151");
        flagMap.put("Netherlands", "card152");
        flagMap.put("Nicaragua", "card153");
        flagMap.put("Mauritania", "card154");
        flagMap.put("Mongolia", "card155");
        flagMap.put("Mozambique", "card156");
        flagMap.put("Nigeria", "card157");
        flagMap.put("Oman", "card158");
        flagMap.put("Pakistan", "card159");
        flagMap.put("Peru", "card160");
        flagMap.put("San Marino", "card161");
        flagMap.put("Sri Lanka", "card162");
        flagMap.put("Hong Kong", "card163");
        flagMap.put("Macau", "card164");
        flagMap.put("Morocco", "card165");
        flagMap.put("Poland", "card166");
        flagMap.put("Russia", "card167");
        flagMap.put("Vietnam", "card168");
        flagMap.put("Zimbabwe", "card169");




        // Read before any view work; these values are stored in fields and are not used by the
        // rest of the code shown here.
        activeCD = sP.getInt("selectedCD", 0);
        themeID = sP.getInt("theme", 0);
        themeCD2 = sP.getInt("themeCD2", 0);
        themeCD3 = sP.getInt("themeCD3", 0);
        adIDbannermisc = getString(R.string.adIDadaptivebannermisc);
        // The preference keys are the SKU strings from resources, so the purchase code that writes
        // them must use the same string resources.
        adsAreRemoved = sP.getBoolean(getResources().getString(R.string.skuremoveads), false);
        hasPremium = sP.getBoolean(getResources().getString(R.string.skupremium), false);

        bg = R.drawable.bg1;


        // Wraps bg1 in CenterCropDrawable and sets it on the content root, so the image fills the
        // screen in place of the layout's own background.
        Drawable originalDrawable = ContextCompat.getDrawable(context, R.drawable.bg1);
        findViewById(android.R.id.content).setBackground(new CenterCropDrawable(originalDrawable));

        // Ads
        adContainerView = findViewById(R.id.adContainerWhere);
        // This layout-inflated AdView is replaced by a freshly created one if loadBanner runs.
        adView = findViewById(R.id.adView);

        share = findViewById(R.id.share);
        imgFlag = findViewById(R.id.imgFlag);
        imgFlagFrame= findViewById(R.id.imgFlagFrame);
        tvCity = findViewById(R.id.tvCity);
        tvCountry = findViewById(R.id.tvCountry);
        tvTitle = findViewById(R.id.tvTitle);
        adIDinter = getResources().getString(R.string.adIDinter);


// The banner is requested only when neither purchase flag is set; otherwise the container stays as
// inflated.
if (!hasPremium && !adsAreRemoved) {
            loadBanner();
}
        // Both labels start empty so nothing shows until the first animation finishes.
        tvCity.setText("");
        tvCountry.setText("");

        // Shuffle destinations
        Collections.shuffle(destinations);

        // Set click listener
        imgFlagFrame.setOnClickListener(v -> {
            // The labels are cleared and the title reset on every tap, including taps made while
            // an animation is running, which otherwise do nothing.
            tvCity.setText("");
            tvCountry.setText("");
            tvTitle.setText("Where Should I Go?");
            if (!isAnimating) {
                startFlagAnimation();
            }
        });

    }

    /**
     * Kept in a field so the delayed stop task can pass the same instance to removeCallbacks.
     */
    private Runnable flagAnimator;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * the posted Runnables run on that thread and may touch views.
     */
    private Handler handler = new Handler();

    /**
     * Runs about 3000 / 50 = 60 frames per tap, since each frame reposts itself 50 ms later until
     * the stop task fires at 3000 ms; with animationIndex reset to 0 the wrap at 170 is not
     * reached within one run.
     */
    private void startFlagAnimation() {
        isAnimating = true;
        animationIndex = 0;

        // Create a single repeating animation
        flagAnimator = new Runnable() {
            @Override
            public void run() {
                // The modulo keeps the name within card0 to card169; flagMap names start at card1.
                String cardName = "card" + (animationIndex % 170); // Loop through cards 0 to 169
                // getIdentifier returns 0 when no drawable has that name, in which case this frame
                // keeps the previous image instead of failing.
                int resId = getResources().getIdentifier(cardName, "drawable", getPackageName());
                if (resId != 0) {
                    imgFlag.setImageResource(resId);
                }
                animationIndex++;

                // Repeat animation if still animating
                if (isAnimating) {
                    // Reposting "this" chains the frames; the isAnimating check and
                    // removeCallbacks together keep a frame already queued from scheduling another
                    // after the stop.
                    handler.postDelayed(this, 50); // Adjust speed here
                }
            }
        };

        // Start animation
        handler.post(flagAnimator);

        // Stop animation after 3 seconds
        handler.postDelayed(() -> {
            // Clearing the flag first means a frame that runs after this point will not repost,
            // even if removeCallbacks misses it.
            isAnimating = false;
            handler.removeCallbacks(flagAnimator); // Stop the animation
            // The animation's last frame stays on screen until showNextDestination replaces it
            // with the chosen country's flag, if one resolves.
            showNextDestination(); // Display the destination
        }, 3000);
    }
    /**
     * Changes the flags and the banner unit id in memory only, not in preferences; loadBanner
     * reads adIDbannermisc when it runs, so this has an effect only if called before it.
     */
    private void activateAdsForTesting() {
        adsAreRemoved = false;
        hasPremium = false;
        adIDbannermisc = "ca-app-pub-3940256099942544/6300978111";
    }

    /**
     * Advances one step through the shuffled list and shows that entry; the tap listener is the
     * only path here in the shown code, by way of the animation's stop task.
     */
    private void showNextDestination() {
        isAnimating = false;
        current++;
        // With N entries, the N-th call leaves current at N-1; the next call makes it N, resets it
        // to 0 and reshuffles, so each entry is shown once per pass before any repeats. A new pass
        // can begin with the entry that ended the previous one.
        if (current >= destinations.size()) {
            current = 0; // Restart the list
            Collections.shuffle(destinations); // Shuffle again for randomness
        }

        // Split destination into city and country
        String[] parts = destinations.get(current).split(", ");
        String city = parts[0];
        String country = parts[1];

        // Update text views
        tvCity.setText(city);
        tvCountry.setText(country);
        tvTitle.setText("You should go to");
        // Show flag
        String flagKey = flagMap.get(country);
        int resId = 0;
        if (flagKey != null) {
            resId = getResources().getIdentifier(flagKey, "drawable", getPackageName());
        }
        if (resId != 0) {
            imgFlag.setImageResource(resId);
        }
    }

    /**
     * Builds a new AdView in code rather than using the inflated one, so the unit id and adaptive
     * size can be set before loading.
     */
    private void loadBanner() {
        // Create the banner view.
        adView = new AdView(this);
        adView.setAdUnitId(adIDbannermisc);
        // Clearing the container first keeps repeated calls from stacking several banners.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }



    /**
     * Converts the display width from pixels to density-independent pixels for the adaptive banner
     * API: 1080 px at density 2.75 gives 392.7, truncated to 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The int cast truncates, so the banner is never wider than the screen.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Holds the one loaded interstitial; null means none is ready, and showInterstitial checks
     * this to choose between showing the ad and opening a new WhereTo.
     */
    private InterstitialAd interstitialAd;

    /**
     * Requests one interstitial asynchronously; the result arrives only through the callback
     * below, so the field stays null until then.
     */
    public void loadInterAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        List<String> testDeviceIds = new ArrayList<>();
        String androidId = "530525F4B0C922853ED7681CF77950DF";
        testDeviceIds.add(androidId);
        RequestConfiguration configuration = new RequestConfiguration.Builder().build();
        MobileAds.setRequestConfiguration(configuration);
        // Load results are delivered to this callback; onAdLoaded stores the ad, onAdFailedToLoad
        // clears the field and logs the error.
        InterstitialAd.load(this,adIDinter, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The parameter shadows the field, so WhereTo.this is needed to store the
                        // loaded ad.
                        WhereTo.this.interstitialAd = interstitialAd;
                        Log.d("4822","ad should be shown onadladed");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // After dismissal the reference is dropped and a new load starts,
                                // so another ad can be ready for the next call.
                                WhereTo.this.interstitialAd = null;
                                loadInterAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                WhereTo.this.interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {  WhereTo.this.interstitialAd = null; }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("TAG", loadAdError.getMessage());
                        // No parameter shadows the field here, so this assignment clears the
                        // stored ad.
                        interstitialAd = null;

                        // Builds one log line with the error's domain, code and message, e.g.
                        // "domain: x, code: 3, message: y".
                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                        Log.d("5824", "onadFailedToLoad " + error);
                    }
                });

    }

    /**
     * Shows the stored ad when one is loaded; otherwise it starts a new WhereTo activity on top of
     * this one.
     */
    private void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            Log.d("4822","ad should be shown");

        } else {
            Intent intent = new Intent(context, WhereTo.class);
            startActivity(intent);
        }
    }
}
