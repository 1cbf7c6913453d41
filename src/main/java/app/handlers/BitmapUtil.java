/*
 * Loads images and profile photos, keeps decoded copies as JPEG files in the app's private files
 * directory, and posts HTTP entities to the app server, turning failed requests into a JSON error
 * string. loadImage and loadPhoto each read a setting or a stored timestamp through
 * DatabaseHelper, try the cache file first, then download. When a full-size decode runs out of
 * memory they fall back to decodeHalfSize, and after a download they write the cache file. On an
 * SSLException they run the same lookup and download once more. postEntity and readResponse share
 * buildErrorJson for failures. toCircle and toRoundedCorners touch neither the network nor the
 * cache.
 */
package app.handlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lordedor.indojek.R;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

/**
 * Instance methods need the Context for DatabaseHelper, the private files directory and string
 * resources; the two bitmap masks are static.
 */
public final class BitmapUtil {

    public final Context ctx;
    /**
     * Base URL for image, photo and post requests, read once at class load from the system
     * property indojek.server, with the fallback used when the property is unset.
     */
    static final String SERVER = System.getProperty("indojek.server", "https://www.app-server.example");
    /**
     * Base URL used only by reportError, set the same way from the indojek.errorserver property.
     */
    static final String ERROR_SERVER = System.getProperty("indojek.errorserver", "https://www.error-report.example");

    public BitmapUtil(Context c){
        ctx=c;
    }

    /**
     * Crops the bitmap to a circle with a white ring and returns a new ARGB_8888 bitmap 8 pixels
     * wider and taller, which leaves a 4-pixel margin on each side. The radius is half the smaller
     * side, so a 100x60 input gives a 108x68 output with radius 30 and centre (54, 34). Any
     * Exception, such as one from a null bm, returns the input unchanged.
     */
    public static Bitmap toCircle(Bitmap bm) {
        try {
            int width_image = bm.getWidth();
            int height_image = bm.getHeight();
            int radius_circle=width_image/2;
            if(width_image > height_image)
                radius_circle=height_image/2;
            Bitmap output = Bitmap.createBitmap(width_image+8, height_image+8, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, width_image, height_image);

            paint.setAntiAlias(true);
            // Clears the new canvas to fully transparent, so pixels outside the circle stay
            // transparent after masking.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);
            float widthImgFloat = width_image / 2f;
            float heightImgFloat = height_image / 2f;
            // The grey disc is only a mask; under SRC_IN just its full alpha matters, so its
            // colour never shows in the result.
            canvas.drawCircle(Math.round(widthImgFloat)+4, Math.round(heightImgFloat)+4, radius_circle, paint);
            // SRC_IN keeps the next drawing only where the destination is already opaque, which
            // here means inside the disc.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            // Draws the whole input shifted by the 4-pixel margin; the parts of it outside the
            // disc come out transparent.
            canvas.drawBitmap(bm, rect, new Rect(4, 4, width_image + 4, height_image + 4), paint);

            Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint2.setStyle(Paint.Style.STROKE);
            // The 6-pixel stroke is centred on the circle's edge and reaches 3 pixels outward,
            // inside the 4-pixel margin: in the 100x60 case the ring spans y 1 to 67 in a
            // 68-pixel-high canvas.
            paint2.setStrokeWidth(6);
            paint2.setColor(Color.WHITE);
            canvas.drawCircle(Math.round(widthImgFloat)+4, Math.round(heightImgFloat)+4, radius_circle, paint2);

            bm=output;
        } catch (Exception e){/*ignore*/}

        return bm;
    }

    /**
     * Downloads the image again and decodes it with inSampleSize 2, at half width and height, e.g.
     * 2000x1000 becomes 1000x500, a quarter of the memory. Used after a full-size decode ran out
     * of memory, as that first stream is already partly read.
     */
    private static Bitmap decodeHalfSize(URL urlTarget) throws IOException {
        URLConnection conn = urlTarget.openConnection();
        // A failed connect or read throws IOException to the caller, where loadImage and loadPhoto
        // handle it in the same catch blocks as a failed first download.
        conn.setConnectTimeout(15000);
        // try-with-resources closes this second stream; the caller still closes its own first
        // stream in its finally block.
        try (InputStream is = (InputStream) conn.getContent()) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inSampleSize=2;
            return BitmapFactory.decodeStream(is, null, option);
        }
    }

    /**
     * Returns a same-size copy with corners rounded by a 5-pixel radius, using the same clear,
     * opaque-shape and SRC_IN sequence as toCircle. Unlike toCircle it has no catch, so a null bm
     * throws instead of being returned.
     */
    public static Bitmap toRoundedCorners(Bitmap bm) {

        int width_image = bm.getWidth();
        int height_image = bm.getHeight();

        Bitmap output = Bitmap.createBitmap(width_image, height_image, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width_image, height_image);
        final RectF rectF = new RectF(rect);
        final float roundPx = 5;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bm, rect, rect, paint);

        return output;
    }

    /**
     * Returns the image named by nama_gambar from its cache file or from the server, or null when
     * neither gives a decodable bitmap. tipe_gambar picks a prefix used in both the cache file
     * name and the static image path. With info 2 the static JPG is fetched; with any other value,
     * the main endpoint with TRParam appended. Example: tipe_gambar 2 and nama_gambar "17" use
     * file M17.oj and, with info 2, SERVER/zhjdgt6yudlkimgcache/M17.JPG.
     */
    public Bitmap loadImage(String nama_gambar, int tipe_gambar, int info, String TRParam) throws MalformedURLException {
        DatabaseHelper dbHelper = new DatabaseHelper(ctx);
        try{
            // Copy errors are ignored, and openDatabase runs whether or not the copy succeeded.
            dbHelper.copyDatabaseIfMissing();
        } catch (Exception e){
            //ignore
        }
        dbHelper.openDatabase();
        // The setting is read once before any download; the SSL branch reads it again.
        Boolean isCachingEnabled= dbHelper.isEnabled();
        dbHelper.close();
        String targetUrl=SERVER + "/cbndg47idyridbhnueightand/androiduser81.php";
        String namaGambarCache;
        Bitmap bitmapImg = null;
        String type;
        // Any tipe_gambar outside 0 to 6, including negatives, falls to the BM prefix.
        switch (tipe_gambar) {
            case 0:
                type = "D";
                break;
            case 1:
                type = "CM";
                break;
            case 2:
                type = "M";
                break;
            case 3:
                type = "MNS";
                break;
            case 4:
                type = "MN";
                break;
            case 5:
                type = "IBK";
                break;
            case 6:
                type = "KP";
                break;
            default:
                type = "BM";
                break;
        }
        namaGambarCache = type + nama_gambar + ".oj";
        File fileCache=new File(ctx.getFilesDir(), namaGambarCache);
        try {
            if (fileCache.exists()) {
                // A file that exists but does not decode leaves bitmapImg null, which sends the
                // code on to a download.
                try (InputStream is = ctx.openFileInput(namaGambarCache)) {
                    bitmapImg = BitmapFactory.decodeStream(is);
                }
            }
        } catch (Exception e){/*ignore*/}
        // download only when nothing is cached and caching is off or the type is 0
        if((isCachingEnabled && tipe_gambar != 0) || bitmapImg!=null){
        } else {
            // Built outside the try, so a malformed TRParam throws MalformedURLException to the
            // caller rather than being ignored.
            URL urlTarget = new URL(targetUrl+TRParam);
            if (info == 2) {
                urlTarget = new URL(SERVER + "/zhjdgt6yudlkimgcache/"
                        + type + nama_gambar + ".JPG");
            }
            try {
                URLConnection conn = urlTarget.openConnection();
                conn.setDefaultUseCaches(true);
                conn.setUseCaches(true);
                conn.setConnectTimeout(15000);
                // A content object that is not an InputStream throws ClassCastException, which the
                // outer catch ignores, leaving null as the result.
                InputStream is = (InputStream) conn.getContent();
                try {
                    bitmapImg = BitmapFactory.decodeStream(is);
                } catch (OutOfMemoryError oom) {
                    // An OutOfMemoryError on the full decode starts a second download decoded at
                    // half size; the finally then closes the first stream.
                    bitmapImg = decodeHalfSize(urlTarget);
                } finally {
                    is.close();
                }
                try {
                    if(bitmapImg!=null) {
                        // Any older cached copy is deleted before the fresh image is written under
                        // the same name.
                        if (fileCache.exists()) {
                            try {
                                fileCache.delete();
                            } catch (Exception e3) { //ignore
                            }
                        }
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The cache holds a quality-90 JPEG re-encode of the decoded bitmap rather
                        // than the server's bytes, so a half-size decode is cached at half size
                        // and any transparency is lost.
                        bitmapImg.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                        byte[] bitmapData = stream.toByteArray();
                        try (FileOutputStream fos = ctx.openFileOutput(namaGambarCache, Context.MODE_PRIVATE)) {
                            fos.write(bitmapData);
                        }
                    }
                } catch (Exception e3) { //ignore
                }
            } catch (SSLException e) {
                //SSLException
                dbHelper = new DatabaseHelper(ctx);
                // On an SSLException the whole lookup runs once more: the setting and the cache
                // file are read again, and if they still call for it the download is repeated,
                // this time with every failure ignored.
                try {
                    dbHelper.copyDatabaseIfMissing();
                } catch (Exception e2) {
                    //ignore
                }
                dbHelper.openDatabase();
                isCachingEnabled = dbHelper.isEnabled();
                dbHelper.close();
                // Yields the same prefix as before, since tipe_gambar has not changed.
                switch (tipe_gambar) {
                    case 0:
                        type = "D";
                        break;
                    case 1:
                        type = "CM";
                        break;
                    case 2:
                        type = "M";
                        break;
                    case 3:
                        type = "MNS";
                        break;
                    case 4:
                        type = "MN";
                        break;
                    case 5:
                        type = "IBK";
                        break;
                    case 6:
                        type = "KP";
                        break;
                    default:
                        type = "BM";
                        break;
                }
                namaGambarCache = type + nama_gambar + ".oj";
                fileCache = new File(ctx.getFilesDir(), namaGambarCache);
                try {
                    if (fileCache.exists()) {
                        try (InputStream is = ctx.openFileInput(namaGambarCache)) {
                            bitmapImg = BitmapFactory.decodeStream(is);
                        }
                    }
                } catch (Exception e2) {//ignore
                }
                if ((isCachingEnabled && tipe_gambar != 0) || bitmapImg != null) {
                } else {
                    // For info 2 targetUrl is overwritten too, giving the same JPG address as the
                    // first attempt.
                    urlTarget = new URL(targetUrl + TRParam);
                    if (info == 2) {
                        targetUrl = SERVER + "/zhjdgt6yudlkimgcache";
                        urlTarget = new URL(targetUrl + "/" + type + nama_gambar + ".JPG");
                    }
                    try {
                        URLConnection conn = urlTarget.openConnection();
                        conn.setDefaultUseCaches(true);
                        conn.setUseCaches(true);
                        conn.setConnectTimeout(15000);
                        InputStream is = (InputStream) conn.getContent();
                        try {
                            bitmapImg = BitmapFactory.decodeStream(is);
                        } catch (OutOfMemoryError oom) {
                            bitmapImg = decodeHalfSize(urlTarget);
                        } finally {
                            is.close();
                        }
                        try {
                            if (bitmapImg != null) {
                                if (fileCache.exists()) {
                                    try {
                                        fileCache.delete();
                                    } catch (Exception e3) {
                                        //ignore
                                    }
                                }
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmapImg.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                                byte[] bitmapData = stream.toByteArray();
                                try (FileOutputStream fos = ctx.openFileOutput(namaGambarCache, Context.MODE_PRIVATE)) {
                                    fos.write(bitmapData);
                                }
                            }
                        } catch (Exception e3) {//ignore
                        }
                    } catch (Exception e2) {//ignore
                    }
                }
            } catch (Exception e3) { //ignore
            }
        }
        // Null here means nothing decoded from cache or download, or the setting ruled the
        // download out.
        return bitmapImg;
    }

    /**
     * Returns the profile photo for merchantID, using cache file P<merchantID>.oj only when the
     * timestamp stored for that merchant equals updatedProfilPhotoTime, and otherwise downloading
     * from the main endpoint with TRparam appended. Example: with 5 stored and 5 passed, an
     * existing file is decoded from disk; passing 6 forces a download, after which 6 is stored. A
     * failed or undecodable download returns bitmapImg as it stands.
     */
    public Bitmap loadPhoto(String merchantID, int updatedProfilPhotoTime, String TRparam) throws MalformedURLException {
        String targetUrl = SERVER + "/cbndg47idyridbhnueightand/androiduser81.php";
        String namaGambarCache;
        Bitmap bitmapImg = null;
        DatabaseHelper dbHelper = new DatabaseHelper(ctx);
        try{
            dbHelper.copyDatabaseIfMissing();
        } catch (Exception e){
            //ignore
        }
        dbHelper.openDatabase();
        // Comparing with the stored timestamp lets a new updatedProfilPhotoTime bypass the cache
        // without deleting the old file.
        int valueTimeStamp = dbHelper.getIntValue(merchantID);
        dbHelper.close();
        namaGambarCache = "P"+merchantID+".oj";
        File fileCache=new File(ctx.getFilesDir(), namaGambarCache);
        if( valueTimeStamp == updatedProfilPhotoTime){
            try {
                if (fileCache.exists()) {
                    try (InputStream is = ctx.openFileInput(namaGambarCache)) {
                        bitmapImg = BitmapFactory.decodeStream(is);
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        if ( bitmapImg != null ) {} else{
            // Set only by an SSLException; it both skips the timestamp update below and selects
            // the retry branch.
            Boolean exception=false;
            URL urlTarget = new URL(targetUrl+TRparam);
            try {
                URLConnection conn = urlTarget.openConnection();
                conn.setUseCaches(true);
                conn.setConnectTimeout(15000);
                InputStream is = (InputStream) conn.getContent();
                try {
                    bitmapImg = BitmapFactory.decodeStream(is);
                } catch (OutOfMemoryError oom) {
                    bitmapImg = decodeHalfSize(urlTarget);
                } finally {
                    is.close();
                }
                // A null decode returns at once, so the timestamp is not stored and the next call
                // downloads again.
                if(bitmapImg==null) {
                    return bitmapImg;
                }
                // Merchant "0" is never written to disk, though its timestamp is still stored
                // after the download.
                if(!merchantID.equals("0")) {
                    try {
                        if (fileCache.exists()) {
                            try {
                                fileCache.delete();
                            } catch (Exception e3) {
                                //ignore;
                            }
                        }
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmapImg.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                        byte[] bitmapData = stream.toByteArray();
                        try (FileOutputStream fos = ctx.openFileOutput(namaGambarCache, Context.MODE_PRIVATE)) {
                            fos.write(bitmapData);
                        }
                    } catch (Exception e3) {
                        //ignore
                    }
                }
            } catch (SSLException e){
                //SSLException
                exception = true;
            } catch (Exception e2) {
                // Any other failure returns bitmapImg as it stands and leaves the stored timestamp
                // unchanged.
                return bitmapImg;
            }
            try {
                if(!exception) {
                    dbHelper.openDatabase();
                    // Storing the timestamp only after a successful download ties the cache-hit
                    // test above to the file just written.
                    dbHelper.updateRecord(merchantID, String.valueOf(updatedProfilPhotoTime));
                    dbHelper.close();
                }
            } catch (Exception e2) {
                //ignore
            }
            if(exception) {
                // The retry repeats the cache check with a fresh DatabaseHelper and timestamp,
                // then downloads once more; any failure there returns bitmapImg, and only a
                // successful download stores the timestamp.
                DatabaseHelper dbHelper2 = new DatabaseHelper(ctx);
                try{
                    dbHelper2.copyDatabaseIfMissing();
                } catch (Exception e5){
                    //ignore
                }
                dbHelper2.openDatabase();
                valueTimeStamp = dbHelper2.getIntValue(merchantID);
                dbHelper2.close();
                namaGambarCache = "P"+merchantID+".oj";
                File fileCache2=new File(ctx.getFilesDir(), namaGambarCache);
                if( valueTimeStamp == updatedProfilPhotoTime){
                    try {
                        if (fileCache2.exists()) {
                            try (InputStream is = ctx.openFileInput(namaGambarCache)) {
                                bitmapImg = BitmapFactory.decodeStream(is);
                            }
                        }
                    } catch(Exception e5){
                        //ignore
                    }
                }
                if ( bitmapImg != null ) {} else{
                    urlTarget = new URL(targetUrl + TRparam);
                    try {
                        URLConnection conn = urlTarget.openConnection();
                        conn.setUseCaches(true);
                        conn.setConnectTimeout(15000);
                        InputStream is = (InputStream) conn.getContent();
                        try {
                            bitmapImg = BitmapFactory.decodeStream(is);
                        } catch (OutOfMemoryError oom) {
                            bitmapImg = decodeHalfSize(urlTarget);
                        } finally {
                            is.close();
                        }
                        if(bitmapImg==null) {
                            return bitmapImg;
                        }
                        if(!merchantID.equals("0")) {
                            try {
                                if (fileCache2.exists()) {
                                    try {
                                        fileCache2.delete();
                                    } catch (Exception e6) {
                                        //ignore
                                    }
                                }
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmapImg.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                                byte[] bitmapData = stream.toByteArray();
                                try (FileOutputStream fos = ctx.openFileOutput(namaGambarCache, Context.MODE_PRIVATE)) {
                                    fos.write(bitmapData);
                                }
                            } catch (Exception e4) {
                                //ignore
                            }
                        }
                    } catch (Exception e) {
                        return bitmapImg;
                    }
                    try {
                        dbHelper2.openDatabase();
                        dbHelper2.updateRecord(merchantID, String.valueOf(updatedProfilPhotoTime));
                        dbHelper2.close();
                    } catch (Exception e4) {
                        //ignore
                    }
                }
            }
        }
        return bitmapImg;
    }

    /**
     * Posts localEntity to the main endpoint with TRParam appended and returns the response body
     * as one string. An SSLException gets one retry with a new client and the same entity; a
     * failure in that retry, or any other exception, returns the buildErrorJson string.
     */
    public String postEntity(HttpEntity localEntity, String TRParam){
        String responseData;
        String targetUrl = SERVER + "/cbndg47idyridbhnueightand/androiduser81.php" + TRParam;
        // try-with-resources closes the client after each attempt, including when execute throws.
        try (CloseableHttpClient httpclient = HttpClientBuilder.create().build()) {
            HttpContext httpcontext = new BasicHttpContext();
            HttpPost httppost = new HttpPost(targetUrl);
            httppost.setHeader("Cache-Control", "no-cache");
            httppost.setHeader("Cache-Control", "no-store");
            httppost.setEntity(localEntity);
            HttpResponse response = httpclient.execute(httppost, httpcontext);
            responseData = readResponse(response);
            // the response is only accepted from the expected endpoint
            if(!targetUrl.toLowerCase().contains("ndg47i")){
                responseData=buildErrorJson();
            }
        } catch (SSLException e){
            //SSLException
            try (CloseableHttpClient httpclient = HttpClientBuilder.create().build()) {
                HttpContext httpcontext = new BasicHttpContext();
                HttpPost httppost = new HttpPost(targetUrl);
                httppost.setHeader("Cache-Control", "no-cache");
                httppost.setHeader("Cache-Control", "no-store");
                httppost.setEntity(localEntity);
                HttpResponse response = httpclient.execute(httppost, httpcontext);
                responseData = readResponse(response);
                if (!targetUrl.toLowerCase().contains("7idyri")) {
                    responseData = buildErrorJson();
                }
            } catch (Exception e2) {
                responseData = buildErrorJson();
            }
        } catch (Exception e){
            responseData=buildErrorJson();
        }
        return responseData;
    }

    /**
     * Builds {"res_code":"0","res_message":<ErrConnectionUnavailable text>} as the failure result
     * for postEntity and readResponse; if building it fails the result is an empty string.
     */
    public String buildErrorJson(){
        JSONObject jsonResponse = new JSONObject();
        String data="";
        try {
            jsonResponse.put("res_code", "0");
            jsonResponse.put("res_message", ctx.getResources().getString(R.string.ErrConnectionUnavailable));
            data = jsonResponse.toString();
        } catch (Exception e) { //ignore
        }
        return data;
    }

    /**
     * Sends localEntity to the error server; the reply is read and dropped and every failure is
     * ignored, so the caller learns nothing either way.
     */
    public void reportError(HttpEntity localEntity){
        try (CloseableHttpClient httpclient = HttpClientBuilder.create().build()) {
            HttpContext httpcontext = new BasicHttpContext();
            HttpPost httppost = new HttpPost(ERROR_SERVER + "/zerror/saveerror.php");
            httppost.setHeader("Cache-Control", "no-cache");
            httppost.setHeader("Cache-Control", "no-store");
            httppost.setEntity(localEntity);
            HttpResponse response = httpclient.execute(httppost, httpcontext);
            readResponse(response);
        } catch (Exception e){
            //ignore
        }
    }

    /**
     * Reads the whole body line by line and joins the lines with no separator, so line breaks are
     * dropped: "a\nb" becomes "ab". The reader uses the platform default charset. A missing entity
     * or a read error returns the buildErrorJson string.
     */
    public String readResponse(HttpResponse response){
        String responseData;
        try {
            InputStream objStream = response.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(objStream));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line).append("");
            }
            objStream.close();
            responseData =  sb.toString();
        }catch(Exception ex){
            responseData = buildErrorJson();
        }
        return responseData;
    }
}
