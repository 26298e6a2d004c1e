/*
 * Loads football images into ImageViews through Picasso, picking a league-specific local drawable
 * by exact, case-sensitive comparison of caption strings. oduuImages and loadFullImage load a
 * remote URL, using that drawable as placeholder, when the URL is non-empty and
 * CommonMethods.loadImage() returns true; otherwise they show the drawable itself. gabateeImages
 * only maps a league caption to a drawable. clubImages finds a club crest drawable by name at
 * runtime with Resources.getIdentifier and falls back to the league drawable when no resource
 * matches. All four methods are static, share no state between calls, and use the given Context
 * both for Picasso and for resource lookup.
 */
package xyz.telvazo.kubbaa.picasso;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import xyz.telvazo.kubbaa.CommonConstants;
import xyz.telvazo.kubbaa.CommonMethods;
import xyz.telvazo.kubbaa.DataInfo.ClubShortNames;
import xyz.telvazo.kubbaa.R;

/**
 * Every method here is static, so callers invoke them on the class without creating an instance.
 */
public class KubbaaPicasso {
    private static CommonConstants commonConstants;
    private static final String TAG = "xyz.telvazo.kubbaa";

// load images or team icons

    public static void oduuImages(Context c, String urlToImage, ImageView imgView, String tagName) {
        // A fresh CommonMethods is built per call, and its loadImage() result is what allows or
        // blocks network loading for every branch below.
        CommonMethods commonMethods = new CommonMethods(c);
        boolean loadImage = commonMethods.loadImage();
        // tagName must be non-null because equals is called on it; a null tag throws
        // NullPointerException before any image is loaded.
        if (tagName.equals("Premier League")) {
            // The null test comes before length() so a null URL takes the else branch instead of
            // throwing; for example, a URL of "" or loadImage false both end in the local pl_image
            // with no request made.
            if (urlToImage != null && urlToImage.length() > 0 && loadImage == true) {
                Picasso
                        .with(c)
                        .load(urlToImage)
                        .placeholder(R.drawable.pl_image)
                        .into(imgView);
            }else {
                // Fallback path: the drawable is loaded directly by resource id, so nothing
                // depends on connectivity.
                Picasso
                        .with(c)
                        .load(R.drawable.pl_image)
                        .into(imgView);
            }
        } else if (tagName.equals("Champions League")) {
            if (urlToImage != null && urlToImage.length() > 0 && loadImage == true) {
                Picasso
                        .with(c)
                        .load(urlToImage)
                        .placeholder(R.drawable.champions)
                        .into(imgView);
            }else {
                Picasso
                        .with(c)
                        .load(R.drawable.champions)
                        .into(imgView);
            }
        } else if (tagName.equals("Bundesliga")) {
            if (urlToImage != null && urlToImage.length() > 0 && loadImage == true) {
                Picasso
                        .with(c)
                        .load(urlToImage)
                        .placeholder(R.drawable.bundesliga)
                        .into(imgView);
            }else {
                Picasso
                        .with(c)
                        .load(R.drawable.bundesliga)
                        .into(imgView);
            }
        } else if (tagName.equals("Seria A")) {
            // Only the exact string "Seria A" reaches this branch; gabateeImages and clubImages
            // match "Serie A" instead, so that spelling lands in the final else here, which
            // happens to show the same ball_icon.
            if (urlToImage != null && urlToImage.length() > 0 && loadImage == true) {
                Picasso
                        .with(c)
                        .load(urlToImage)
                        .placeholder(R.drawable.ball_icon)
                        .into(imgView);
            }else {
                Picasso
                        .with(c)
                        .load(R.drawable.ball_icon)
                        .into(imgView);
            }
        }else if (tagName.equals("Laliga")) {
            if (urlToImage != null && urlToImage.length() > 0 && loadImage == true) {
                Picasso
                        .with(c)
                        .load(urlToImage)
                        .placeholder(R.drawable.laliga)
                        .into(imgView);
            }else {
                Picasso
                        .with(c)
                        .load(R.drawable.laliga)
                        .into(imgView);
            }
        }else if (tagName.equals("Jijjiirraa") && loadImage == true) {
            // loadImage is tested in this branch's own condition above, so with loadImage false a
            // "Jijjiirraa" tag skips this branch entirely and falls to the final else, showing
            // ball_icon rather than transfer_icon.
            if (urlToImage != null && urlToImage.length() > 0 ) {
                Picasso
                        .with(c)
                        .load(urlToImage)
                        .placeholder(R.drawable.transfer_icon)
                        .into(imgView);
            }else {
                Picasso
                        .with(c)
                        .load(R.drawable.transfer_icon)
                        .into(imgView);
            }
        }
        else {
            // Any unmatched tag, including an empty string, gets ball_icon as both placeholder and
            // fallback.
            if (urlToImage != null && urlToImage.length() > 0 && loadImage == true) {
                Picasso
                        .with(c)
                        .load(urlToImage)
                        .placeholder(R.drawable.ball_icon)
                        .into(imgView);

            }else {
                Picasso
                        .with(c)
                        .load(R.drawable.ball_icon)
                        .into(imgView);
            }
        }
}
/**
 * Same tag-to-drawable mapping and URL rules as oduuImages; the only difference is the
 * "Jijjiirraa" branch, which here checks loadImage inside, so loadImage false still shows
 * transfer_icon.
 */
public static void loadFullImage(Context c, String urlToImage, ImageView imgView, String tagName) {
    CommonMethods commonMethods = new CommonMethods(c);
    boolean loadImage = commonMethods.loadImage();
    if (tagName.equals("Premier League")) {
        if (urlToImage != null && urlToImage.length() > 0 && loadImage == true) {
            Picasso
                    .with(c)
                    .load(urlToImage)
                    .placeholder(R.drawable.pl_image)
                    .into(imgView);
        }else {
            Picasso
                    .with(c)
                    .load(R.drawable.pl_image)
                    .into(imgView);
        }
    } else if (tagName.equals("Champions League")) {
        if (urlToImage != null && urlToImage.length() > 0 && loadImage == true) {
            Picasso
                    .with(c)
                    .load(urlToImage)
                    .placeholder(R.drawable.champions)
                    .into(imgView);
        }else {
            Picasso
                    .with(c)
                    .load(R.drawable.champions)
                    .into(imgView);
        }
    } else if (tagName.equals("Bundesliga")) {
        if (urlToImage != null && urlToImage.length() > 0 && loadImage == true) {
            Picasso
                    .with(c)
                    .load(urlToImage)
                    .placeholder(R.drawable.bundesliga)
                    .into(imgView);
        }else {
            Picasso
                    .with(c)
                    .load(R.drawable.bundesliga)
                    .into(imgView);
        }
    } else if (tagName.equals("Seria A")) {
        if (urlToImage != null && urlToImage.length() > 0 && loadImage == true) {
            Picasso
                    .with(c)
                    .load(urlToImage)
                    .placeholder(R.drawable.ball_icon)
                    .into(imgView);
        }else {
            Picasso
                    .with(c)
                    .load(R.drawable.ball_icon)
                    .into(imgView);
        }
    } else if (tagName.equals("Laliga")) {
        if (urlToImage != null && urlToImage.length() > 0 && loadImage == true) {
            Picasso
                    .with(c)
                    .load(urlToImage)
                    .placeholder(R.drawable.laliga)
                    .into(imgView);
        }else {
            Picasso
                    .with(c)
                    .load(R.drawable.laliga)
                    .into(imgView);
        }
    }else if (tagName.equals("Jijjiirraa")) {
        // Unlike oduuImages, all three conditions sit inside this branch, so an empty URL or
        // loadImage false both resolve to transfer_icon.
        if (urlToImage != null && urlToImage.length() > 0 && loadImage == true) {
            Picasso
                    .with(c)
                    .load(urlToImage)
                    .placeholder(R.drawable.transfer_icon)
                    .into(imgView);
        }else {
            Picasso
                    .with(c)
                    .load(R.drawable.transfer_icon)
                    .into(imgView);
        }
    }
    else {
        if (urlToImage != null && urlToImage.length() > 0 && loadImage == true) {
            Picasso
                    .with(c)
                    .load(urlToImage)
                    .placeholder(R.drawable.ball_icon)
                    .into(imgView);

        }else {
            Picasso
                    .with(c)
                    .load(R.drawable.ball_icon)
                    .into(imgView);
        }
    }
}
    /**
     * Never touches the network: the caption only selects a bundled drawable, and any unmatched
     * caption, such as "Laliga", which this method does not recognise, gets ball_icon; a null
     * caption throws NullPointerException.
     */
    public static void gabateeImages(Context c, ImageView imgView, String leagueCaption) {

        // These captions differ from the tags used above ("Primera Division" rather than "Laliga",
        // and "Ligue 1" and "Primeira Liga" added), so callers must pass the caption strings
        // exactly as written here.
        if (leagueCaption.equals("Premier League")) {
            Picasso
                    .with(c)
                    .load(R.drawable.pl_image)
                    .into(imgView);
        } else if (leagueCaption.equals("Primera Division")) {
            Picasso
                    .with(c)
                    .load(R.drawable.laliga)
                    .into(imgView);
        } else if (leagueCaption.equals("Ligue 1")) {
            Picasso
                    .with(c)
                    .load(R.drawable.ligue_1)
                    .into(imgView);
        } else if (leagueCaption.equals("Serie A")) {
            Picasso
                    .with(c)
                    .load(R.drawable.serai_a)
                    .into(imgView);
        } else if (leagueCaption.equals("Primeira Liga")) {
            Picasso
                    .with(c)
                    .load(R.drawable.portugal)
                    .into(imgView);
        } else if (leagueCaption.equals("Bundesliga")) {
            Picasso
                    .with(c)
                    .load(R.drawable.bundesliga)
                    .into(imgView);
        } else {
            Picasso
                    .with(c)
                    .load(R.drawable.ball_icon)
                    .into(imgView);

        }
    }

    /**
     * Resolves a club crest by turning the club name into a drawable resource name, then falls
     * back to the league's own drawable when no such resource exists; the league drawable is also
     * the placeholder for each known league.
     */
    public static void clubImages(Context c, ImageView imgView, String clubShortName, String lgName) {

        // ClubShortNames is used as a per-league translator: the raw name goes into a setter and
        // the getter's value is used as the resource name.
        ClubShortNames clubShortNames = new ClubShortNames();
        // The ball_icon default is what an unmatched league ends up loading, since no branch below
        // changes imageID in that case.
        int imageID = R.drawable.ball_icon;
        if(lgName.equals("Premier League")) {
            // These four names get fixed resource names because the generic suffix-stripping rule
            // would mangle them; "AFC Bournemouth" (15 characters) would become "afc_bournemo".
            if(clubShortName.equals("AFC Bournemouth")){
                imageID = c.getResources().getIdentifier("bournemouth", "drawable", c.getPackageName());
            }else if(clubShortName.equals("Sunderland AFC")){
                imageID = c.getResources().getIdentifier("sunderland", "drawable", c.getPackageName());
            }else if(clubShortName.equals("Brighton & Hove Albion")){
                imageID = c.getResources().getIdentifier("brighton_hove_albion", "drawable", c.getPackageName());
            }else if(clubShortName.equals("Huddersfield Town")){
                imageID = c.getResources().getIdentifier("huddersfield_town", "drawable", c.getPackageName());
            }
            else {
               // The last three characters are dropped, spaces become underscores and the result
               // is lowercased; for example, "Chelsea FC" becomes "chelsea" and "Manchester City
               // FC" becomes "manchester_city". A name shorter than three characters makes
               // substring throw StringIndexOutOfBoundsException.
               String formated = clubShortName.substring(0, clubShortName.length() - 3).replaceAll(" ", "_").toLowerCase();
                // getIdentifier looks the name up at runtime in this app's package and returns 0
                // when no drawable has that name.
                imageID = c.getResources().getIdentifier(formated, "drawable", c.getPackageName());
                // A zero id is replaced with the league drawable, so Picasso is never asked to
                // load resource 0 from this path.
                if(imageID ==0){
                    imageID = R.drawable.pl_image;
                }
            }
            // The placeholder shows until Picasso has decoded the resolved drawable.
            Picasso
                    .with(c)
                    .load(imageID)
                    .placeholder(R.drawable.pl_image)
                    .into(imgView);
        }else if(lgName.equals("Primera Division")) {
            // The setter runs even for an empty name, and the lookup below reads whatever the
            // getter returns for that league.
            clubShortNames.setLaligaClubsShortName(clubShortName);
            // An empty club name skips the lookup and goes straight to the league drawable.
            if(!clubShortName.equals("")) {
                imageID = c.getResources().getIdentifier(clubShortNames.getLaligaClubsShortName(), "drawable", c.getPackageName());
                // No matching drawable for the translated name leaves a zero id, which is swapped
                // for the La Liga image.
                if(imageID ==0){
                    imageID = R.drawable.laliga;
                }
            }else{
                imageID = R.drawable.laliga;
            }
            Picasso
                    .with(c)
                    .load(imageID)
                    .placeholder(R.drawable.laliga)
                    .into(imgView);
        }
        else if(lgName.equals("Ligue 1")){
            // Ligue 1 follows the same translate, look up and fall back pattern, using its own
            // ClubShortNames pair and ligue_1 as the fallback.
            clubShortNames.setLeague1ClubsShortName(clubShortName);
            if(!clubShortName.equals("")) {
                imageID = c.getResources().getIdentifier(clubShortNames.getLeague1ClubsShortName(), "drawable", c.getPackageName());
                if(imageID ==0){
                    imageID = R.drawable.ligue_1;
                }
            }else{
                imageID = R.drawable.ligue_1;
            }
            Picasso
                    .with(c)
                    .load(imageID)
                    .placeholder(R.drawable.ligue_1)
                    .into(imgView);
        }
        else if(lgName.equals("Serie A")){
            // Serie A uses the same pattern, with serai_a as both the fallback and the
            // placeholder.
            clubShortNames.setSeriaClubsShortName(clubShortName);
            if(!clubShortName.equals("")) {
                imageID = c.getResources().getIdentifier(clubShortNames.getSeriaClubsShortName(), "drawable", c.getPackageName());
                if(imageID ==0){
                    imageID = R.drawable.serai_a;
                }
            }else{
                imageID = R.drawable.serai_a;
            }
            Picasso
                    .with(c)
                    .load(imageID)
                    .placeholder(R.drawable.serai_a)
                    .into(imgView);
        }
        else if(lgName.equals("Primeira Liga")){
            // Primeira Liga uses the same pattern, falling back to the portugal drawable.
            clubShortNames.setPortClubsShortName(clubShortName);
            if(!clubShortName.equals("")) {
                imageID = c.getResources().getIdentifier(clubShortNames.getPortClubsShortName(), "drawable", c.getPackageName());
                if(imageID ==0){
                    imageID = R.drawable.portugal;
                }
            }else{
                imageID = R.drawable.portugal;
            }
            Picasso
                    .with(c)
                    .load(imageID)
                    .placeholder(R.drawable.portugal)
                    .into(imgView);
        }
        else if(lgName.equals("Bundesliga")){
            // Bundesliga uses the same pattern, falling back to the bundesliga drawable.
            clubShortNames.setBundesligaClubsShortName(clubShortName);
            if(!clubShortName.equals("")) {
                imageID = c.getResources().getIdentifier(clubShortNames.getBundesligaClubsShortName(), "drawable", c.getPackageName());
                if(imageID ==0){
                    imageID = R.drawable.bundesliga;
                }
            }else{
                imageID = R.drawable.bundesliga;
            }
            Picasso
                    .with(c)
                    .load(imageID)
                    .placeholder(R.drawable.bundesliga)
                    .into(imgView);
        }

        else {
            // For an unrecognised league the club name is ignored and imageID is still the
            // ball_icon default, so the crest always shows as ball_icon.
            Picasso
                    .with(c)
                    .load(imageID)
                    .placeholder(R.drawable.ball_icon)
                    .into(imgView);
        }
    }

}
