/*
 * Parses a VAST document and resolves it into a list of playable ads delivered through a
 * VastLoadListener. parse reads the document into ads and root Error URLs, then processAd and
 * finishLoading handle the ads one at a time. adIndex marks the current ad, and validAds collects
 * the results. Valid InLine ads are kept directly, while a Wrapper ad starts a nested VastLoader
 * request whose callback adds the returned ads and resumes with the next ad. A run ends with
 * onAdsReady or onError, and after a successful parse the root Error URLs are pinged before
 * onError.
 */
package com.jalnelin.vast.parser;

import android.content.Context;
import android.util.Xml;

import com.jalnelin.ads.vast.VastError;
import com.jalnelin.ads.vast.VastLoadListener;
import com.jalnelin.ads.vast.VastLoader;
import com.jalnelin.ads.vast.VastRequestSettings;
import com.jalnelin.core.VastErrorCode;
import com.jalnelin.core.VastLogger;
import com.jalnelin.core.VastUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastParser
{
    private final String logTag = getClass().getSimpleName();

    /**
     * A null namespace matches elements by name only, which fits the parser having namespace
     * processing turned off.
     */
    public static final String namespace = null;
    private VastRequestSettings settings;
    private List<VastAdEntry> ads = new ArrayList<VastAdEntry>();
    /**
     * Ads that passed validation or came back from a resolved wrapper, handed to onAdsReady.
     */
    protected List<VastAdEntry> validAds = new ArrayList<VastAdEntry>();
    /**
     * Index into ads of the ad being processed; finishLoading advances it before deciding whether
     * another ad remains.
     */
    private int adIndex = 0;
    /**
     * Error URLs from Error elements directly under VAST, pinged by fireVastErrors.
     */
    private List<String> vastErrorTags = new ArrayList<String>();
    private Context context;
    private VastLoadListener callback;

    public VastParser(Context context, VastRequestSettings settings,
                      VastLoadListener callback)
    {
        this.context = context;
        this.settings = settings;
        this.callback = callback;
    }


    private void processCurrentAd()
    {
        processAd(ads.get(adIndex));

    }

    /**
     * Handles one ad and then either continues through finishLoading or, for a followed wrapper,
     * returns and lets the nested request's callback continue. AdProcessStart URLs are pinged
     * before validation, so they fire for invalid ads too.
     */
    private void processAd(VastAdEntry ad)
    {
        // A null entry is passed over with no error, like an entry with neither InLine nor Wrapper
        // further down.
        if(ad == null)
        {
            proceedToNextAd();
            return;
        }
        VastError vastError;
        if(ad.inLine != null)
        {
            Extensions adExtension = ad.inLine.getExtensions();
            if(adExtension != null)
            {
                VastLogger.logDebugTagged(logTag, "fired AdProcessStart for inLineAd: " + ad.inLine.getAdTitle());
                VastUtils.pingList(adExtension.getAdProcessStart());
            }
            if(ad.inLine.validateCreatives())
            {
                validAds.add(ad);
            }
            else
            {
                // Error URLs of an invalid InLine ad are pinged here, before finishLoading decides
                // whether to try the next ad.
                ad.fireErrorTracking(ad.inLine.getCreativeError());
            }

            // After a success, getCreativeError re-validates and returns null, so finishLoading
            // gets no error for a valid ad.
            vastError = ad.inLine.getCreativeError();
        }
        else if(ad.wrapper != null)
        {
            Extensions adExtension = ad.wrapper.getExtensions();
            if(adExtension != null)
            {
                VastLogger.logDebugTagged(logTag, "fired AdProcessStart for wrapperAd: " + ad.wrapper.getAdTagUri());
                VastUtils.pingList(adExtension.getAdProcessStart());
            }
            if(ad.wrapper.isAdTagUriValid())
            {

                // Past the wrapper limit, or when wrappers are not to be followed, the wrapper ends
                // here with its error.
                vastError = null;
                // Example: a wrapperLimit of 1 at the start becomes 0 once AdParser parses this
                // Wrapper, so the wrapper ends here with EC_302.
                if (settings.wrapperLimit <= 0)
                {
                    vastError = VastError.fromErrorCode(VastErrorCode.EC_302);
                }
                else if (!settings.followAdditionalWrappers)
                {
                    vastError = VastError.fromErrorCode(VastErrorCode.EC_300).setMessage("Follow Additional wrappers was false");
                }
                if (vastError != null)
                {
                    ad.fireErrorTracking(vastError);
                    finishLoading(vastError);
                    return;
                }

                // The nested request gets wrapperLimit one below the value AdParser already lowered:
                // 3 becomes 2 while parsing and 1 for the nested request. doNotTrack is forced on,
                // which switches its no-ad errors to EC_303 and EC_300.
                VastRequestSettings subWrapperSettings = new VastRequestSettings();
                subWrapperSettings.debugMode = settings.debugMode;
                subWrapperSettings.wrapperLimit = settings.wrapperLimit - 1;
                subWrapperSettings.sourceName = settings.sourceName;
                subWrapperSettings.doNotTrack = true;
                subWrapperSettings.followAdditionalWrappers = settings.followAdditionalWrappers;
                subWrapperSettings.postEnabled = settings.postEnabled;
                subWrapperSettings.httpsOnly = settings.httpsOnly;
                subWrapperSettings.autoPlay = settings.autoPlay;
                // A final copy for the anonymous listener, which adds this wrapper to each
                // returned ad's chain and fires its error tracking on failure.
                final VastAdEntry vastAd = ad;

                VastLogger.logDebugTagged(logTag, "Loading wrapper >>> "+ad.wrapper.getAdTagUri());

                new VastLoader(context, ad.wrapper.getAdTagUri(), subWrapperSettings, null,
                        new VastLoadListener()
                        {
                            @Override
                            public void onError(VastError error)
                            {
                                // This wrapper's Error URLs are pinged with the nested error,
                                // which then also ends this wrapper's turn in finishLoading.
                                vastAd.fireErrorTracking(error);
                                VastLogger.logDebugTagged(logTag, "<<< Wrapper sent error "+error);

                                finishLoading(error);
                            }

                            @Override
                            public void onAdsReady(List<VastAdEntry> ads)
                            {
                                VastLogger.logDebugTagged(logTag, "<<< Wrapper responded with "+ads.size()+" ad(s)");

                                // Each returned ad gets this wrapper appended to its chain and is
                                // accepted here without re-validation; processing then moves to
                                // the next ad of this document.
                                for (VastAdEntry ad : ads)
                                {
                                    ad.wrappers.add(vastAd.wrapper);
                                    validAds.add(ad);
                                }
                                proceedToNextAd();
                            }

                        });
                // Returning leaves finishLoading to the listener, so nothing else runs for this
                // document until the nested request reports.
                return;
            }
            else
            {
                ad.fireErrorTracking(ad.wrapper.getAdTagUriError());

                vastError = ad.wrapper.getAdTagUriError();
            }
        }
        else
        {
            proceedToNextAd();
            return;
        }
        finishLoading(vastError);
    }

    /**
     * Advances to the next ad and decides how the run ends. Without debugMode, the first time
     * validAds is non-empty the remaining ads are checked synchronously: inline creatives are
     * validated, wrappers with a valid URI are kept without being loaded, and onAdsReady follows.
     * With debugMode every ad is processed in full before the callback.
     */
    private void finishLoading(VastError error)
    {
        adIndex++;
        if (!settings.debugMode)
        {
            // Example: with ads [invalid InLine, valid InLine, Wrapper], processing stops after
            // the second ad, and the Wrapper is added unresolved if its URI is valid.
            if (validAds.size() > 0)
            {
                for (int i = adIndex; i < ads.size(); i++)
                {
                    VastAdEntry ad = ads.get(i);
                    if (ad.inLine != null)
                    {
                        if (ad.inLine.validateCreatives())
                        {
                            validAds.add(ad);
                        }
                    }
                    else if (ad.wrapper != null)
                    {
                        if (ad.wrapper.isAdTagUriValid())
                        {
                            validAds.add(ad);
                        }
                    }
                }

                callback.onAdsReady(validAds);

            }
            else
            {
                // The error from this ad is dropped when another ad remains, so only the last
                // processed ad's error reaches onError.
                if (adIndex < ads.size())
                {
                    processCurrentAd();
                    return;
                }
                // No error from the last ad, for example a wrapper whose nested request returned
                // no ads, becomes EC_300 under doNotTrack, as in nested wrapper requests, or
                // EC_900 otherwise.
                if (error == null)
                {
                    VastErrorCode errCode;
                    if (settings.doNotTrack)
                    {
                        errCode = VastErrorCode.EC_300;
                    }
                    else
                    {
                        errCode = VastErrorCode.EC_900;
                    }
                    error = VastError.fromErrorCode(errCode).setMessage("No valid vast ad found");
                }

                fireVastErrors(error);
                callback.onError(error);
            }
        }
        else
        {
            // In debug mode neither an error nor a valid ad stops the walk; when nothing is valid,
            // the last ad's error is what reaches onError.
            if (adIndex < ads.size())
            {
                processCurrentAd();
                return;
            }

            if (validAds.size() > 0)
            {
                callback.onAdsReady(validAds);
            }
            else
            {
                if (error == null)
                {
                    VastErrorCode errCode;
                    if (settings.doNotTrack)
                    {
                        errCode = VastErrorCode.EC_300;
                    }
                    else
                    {
                        errCode = VastErrorCode.EC_900;
                    }
                    error = VastError.fromErrorCode(errCode).setMessage("No valid vast ad found");
                }

                fireVastErrors(error);
                callback.onError(error);
            }
        }

    }

    private void verifyVastTag(XmlPullParser parser)
            throws IOException, XmlPullParserException
    {

        // A root element other than VAST throws here, and parse reports it as EC_100.
        parser.require(XmlPullParser.START_TAG, namespace, "VAST");
        String vastTag = parser.getName();

        String version = parser.getAttributeValue(null, "version");

        VastLogger.logVerboseTagged(logTag, "VAST TAG FOUND: "+vastTag+", version: "+version);
    }

    /**
     * Continues with no error, so if this was the last ad and nothing is valid, finishLoading
     * builds the generic no-ad error.
     */
    private void proceedToNextAd()
    {
        finishLoading(null);
    }


    private void fireVastErrors(VastError error)
    {
        VastLogger.logVerbose("FIRE mVastErrorTags: "+vastErrorTags);
        // The root Error URLs are pinged like an ad's own, with the macros filled from the error.
        VastAdEntry root = new VastAdEntry();
        // The bare InLineAd has no creatives, but every caller of fireVastErrors passes a non-null
        // error, so fireErrorTracking never derives one from them.
        root.inLine = new InLineAd();
        root.inLine.errors.addAll(vastErrorTags);
        root.fireErrorTracking(error);
    }

    private void parseDocument(String xml) throws IOException, XmlPullParserException
    {

        XmlPullParser parser = Xml.newPullParser();
        // Namespace processing is off, so names are reported as written and the null-namespace
        // checks in require match by name.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));

        parser.nextTag(); //skip in case have xml tag at top
        verifyVastTag(parser);
        parseVastAds(parser);

    }

    private void parseVastAds(XmlPullParser parser) throws IOException, XmlPullParserException
    {

        parser.require(XmlPullParser.START_TAG, namespace, "VAST");

        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();
            // id and sequence are read for every child but used only when the child is an Ad.
            String id = parser.getAttributeValue(null, "id");

            String sequence = parser.getAttributeValue(null, "sequence");

            VastLogger.logVerboseTagged(logTag, "AD TAG FOUND: "+name+", id: "+id+", sequence: "+sequence);

            if (name.equals("Ad"))
            {
                Object content = new AdParser(context, settings).parseAd(parser);
                // An Ad with neither InLine nor Wrapper yields null and is dropped, so it does not
                // count toward ads.
                if(content != null)
                {
                    if (content instanceof AdContent)
                    {
                        VastAdEntry ad = new VastAdEntry();
                        ad.id = id;
                        ad.sequence = sequence;
                        ad.setAd((AdContent) content);
                        ads.add(ad);
                    }
                }
            }
            else if (name.equals("Error"))
            {
                vastErrorTags.add(
                        VastXmlUtils.readTextElement(parser, "Error",
                                VastParser.namespace));

            }
            else
            {
                VastXmlUtils.skipElement(parser);
            }
        }

        // Ads are processed only after the whole document is read, so all root Error URLs are
        // known before any error tracking.
        if (ads.size() > 0)
        {
            processCurrentAd();
        }
        else
        {
            VastError error;
            // With doNotTrack, as in nested wrapper requests, an empty response is EC_303;
            // otherwise it is EC_100.
            if(settings.doNotTrack)
            {
                error = VastError.fromErrorCode(VastErrorCode.EC_303).setMessage("No Ads found");
            }
            else
            {
                error = VastError.fromErrorCode(VastErrorCode.EC_100).setMessage("No Ads found");
            }

            fireVastErrors(error);

            callback.onError(error);
        }

    }

    /**
     * Call once per parser, since ads, validAds and adIndex are not reset. Malformed XML and read
     * failures go straight to onError as EC_100 without pinging the root Error URLs.
     */
    public void parse(String xml)
    {
        try
        {
            parseDocument(xml);
        }
        catch (XmlPullParserException exp)
        {
            callback.onError(VastError.fromErrorCode(VastErrorCode.EC_100));
        }
        catch (IOException exp)
        {
            callback.onError(VastError.fromErrorCode(VastErrorCode.EC_100).setMessage("IO Exception occurs"));
        }

    }
}
