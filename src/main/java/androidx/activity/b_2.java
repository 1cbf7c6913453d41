/*
 * A Runnable whose behaviour is chosen by the integer kind given at construction. run switches on
 * that kind and casts the stored target to the type that case expects, so each kind must be paired
 * with a matching target or run throws ClassCastException. The cases cover small UI actions, a
 * one-time sync of application locales, loading an emoji font, background multipart POSTs,
 * per-item image loading, and a timeout that completes a pending intent request. The network cases
 * never throw to the caller: a failure leaves the response empty, and the UI-thread callback is
 * posted anyway.
 */
package androidx.activity;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.g1_2;
import androidx.emoji2.text.n;

import background.BackgroundTask;

import collection.CompactSet;

import com.lordedor.indojek.Account;
import com.lordedor.indojek.ChooseMerchant;
import com.lordedor.indojek.DetailMerchant;
import com.lordedor.indojek.EditAccount;
import com.lordedor.indojek.Inbox;
import com.lordedor.indojek.KuponPromo;
import com.lordedor.indojek.Main;
import com.lordedor.indojek.OrderOnProcess;
import com.lordedor.indojek.PoinRewards;
import com.lordedor.indojek.SaldopayMutasi;
import com.lordedor.indojek.SaldopayWithdraw;

import compat.BuildVersions;
import compat.Locales;
import compat.PlatformLocales;
import compat.TraceSections;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import fonts.FontEntry;

import app.handlers.ActivityCallbackListener;
import app.handlers.InboxLoadTask;
import app.handlers.KuponPromoLoadTask;
import app.handlers.BitmapUtil;
import app.tasks.ResponseTask;

import java.lang.ref.WeakReference;
import java.nio.MappedByteBuffer;
import java.util.Iterator;

import messaging.IntentServiceConnection;

import tasks.CompatDelegate;
import tasks.LocaleStore;

import typeface.FontFiles;
import typeface.TypefaceFactory;

import work.TaskRunner;

public final class b_2 implements Runnable {
    /**
     * Selects the case in run. It is fixed once constructed, so one instance always performs the
     * same action.
     */
    public final int a;
    /**
     * Target of the selected case, typed as Object because each kind casts it to a different
     * class.
     */
    public final Object b_4;

    /**
     * The target comes first and the kind second, so callers must keep that argument order.
     */
    public b_2(Object target, int kind) {
        this.a = kind;
        this.b_4 = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds 0 to 18 have explicit cases. Any other value falls to default and is treated as an
        // intent request, so a wrong kind fails on the cast there.
        switch (this.a) {
            case 0:
                ((ComponentActivity) this.b_4).invalidateOptionsMenu();
                return;
            case 1:
                ((OnBackPressedDispatcher) this.b_4).onBackPressed();
                return;
            case 2: {
                // Runs only on API 33 and above. The holder service component acts as a marker:
                // once it is enabled, later runs skip the migration and go straight to setting the
                // flag.
                Context context = (Context) this.b_4;
                if (Build.VERSION.SDK_INT >= 33) {
                    LocaleStore.TaskQueue taskQueue = CompatDelegate.taskQueue;
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // A state of 1 means the component is explicitly enabled, which marks the
                    // migration as done. A default (0) or disabled state means the migration still
                    // has to run.
                    if (context.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        Locales locales;
                        resolve:
                        {
                            // The labelled block produces exactly one Locales value: the
                            // platform's current app locales on T+, otherwise the in-memory
                            // requested list, with the empty list as fallback.
                            if (BuildVersions.isAtLeastT()) {
                                // the locale service of the first live delegate that has a context
                                Object localeManager = null;
                                // The loop stops at the first delegate that is still alive and has
                                // a context, even if that context yields no locale service. In
                                // that case, and when no such delegate exists, the result is the
                                // empty list.
                                Iterator<WeakReference<CompatDelegate>> it = CompatDelegate.activeDelegates.iterator();
                                while (true) {
                                    CompactSet.SetIterator setIterator = (CompactSet.SetIterator) it;
                                    if (setIterator.hasNext()) {
                                        CompatDelegate delegate = (CompatDelegate) ((WeakReference) setIterator.next()).get();
                                        if (delegate == null) {
                                            continue;
                                        }
                                        Context delegateContext = delegate.getContext();
                                        if (delegateContext == null) {
                                            continue;
                                        }
                                        localeManager = delegateContext.getSystemService("locale");
                                    }
                                    if (localeManager != null) {
                                        LocaleList localeList = CompatDelegate.LocaleManagerAccess.getApplicationLocales(localeManager);
                                        locales = new Locales(new PlatformLocales(localeList));
                                        break resolve;
                                    }
                                    break;
                                }
                                locales = Locales.empty;
                            } else {
                                // Before T there is no platform locale manager, so the locales
                                // requested in memory are used instead.
                                locales = CompatDelegate.requestedLocales;
                                if (locales == null) {
                                    locales = Locales.empty;
                                }
                            }
                        }
                        // Stored tags are pushed to the platform only when it reports no app
                        // locales, so an existing platform choice is never overwritten.
                        if (locales.list.isEmpty()) {
                            String storedTags = LocaleStore.readLocales(context);
                            Object service = context.getSystemService("locale");
                            if (service != null) {
                                CompatDelegate.LocaleManagerAccess.setApplicationLocales(service, CompatDelegate.LocaleLists.forLanguageTags(storedTags));
                            }
                        }
                        // Enables the marker component with the don't-kill-app flag (1), so the
                        // app keeps running and later runs see state 1 and skip this work.
                        context.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // Set on every path, including below API 33 and when already migrated, so callers
                // can treat the sync as finished.
                CompatDelegate.localesSynced = true;
                return;
            }
            case 3:
                ((Toolbar) this.b_4).showOverflowMenu();
                return;
            case 4:
                ((g1_2) this.b_4).c(false);
                return;
            case 5: {
                androidx.emoji2.text.l_2.b_2 loader = (androidx.emoji2.text.l_2.b_2) this.b_4;
                // With no callback registered, nothing would receive the result, so the font is
                // not fetched at all.
                synchronized (loader.d) {
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    FontEntry fontEntry = loader.d();
                    int resultCode = fontEntry.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Only result code 0 builds the repo. Any other code throws; for example, code
                    // 1 yields "fetchFonts result is not OK. (1)", which the catch below reports
                    // through the callback.
                    if (resultCode == 0) {
                        n repo;
                        try {
                            // The trace sections are nested, and each begin has its end in a
                            // finally block, so the sections stay balanced even when the typeface
                            // or file mapping fails.
                            TraceSections.Impl.begin("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                            androidx.emoji2.text.l_2.a_2 fontHelper = loader.c;
                            Context loaderContext = loader.a;
                            Typeface typeface = TypefaceFactory.impl.createFromFonts(loaderContext, new FontEntry[]{fontEntry}, 0);
                            MappedByteBuffer buffer = FontFiles.mapFile(loader.a, fontEntry.uri);
                            // Either object missing aborts the build. The exception is caught
                            // below and delivered to callback.a instead of escaping run.
                            if (buffer == null || typeface == null) {
                                throw new RuntimeException("Unable to open file.");
                            }
                            try {
                                TraceSections.Impl.begin("EmojiCompat.MetadataRepo.create");
                                repo = new n(typeface, androidx.emoji2.text.m_2.a(buffer));
                            } finally {
                                TraceSections.Impl.end();
                            }
                        } finally {
                            TraceSections.Impl.end();
                        }
                        // The callback is read under the same lock used for the early-exit check,
                        // so its value is consistent with other code holding that lock.
                        synchronized (loader.d) {
                            androidx.emoji2.text.f_2.h_2 callback = loader.h;
                            if (callback != null) {
                                callback.b(repo);
                            }
                        }
                        // b() is called both after success and in the catch block, so it runs on
                        // every path that reaches the fetch.
                        loader.b();
                    } else {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                } catch (Throwable th) {
                    synchronized (loader.d) {
                        androidx.emoji2.text.f_2.h_2 callback = loader.h;
                        if (callback != null) {
                            callback.a(th);
                        }
                    }
                    loader.b();
                }
                return;
            }
            case 6: {
                Account account = (Account) this.b_4;
                int flag = Account.INITIAL_VALUE;
                // The response starts empty. Any exception in building or posting is swallowed,
                // and the UI callback still receives "".
                String response = "";
                try {
                    // Every POST case builds a fresh builder in browser-compatible mode and sends
                    // each field as a plain-text part.
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    HttpMultipartMode mode = HttpMultipartMode.BROWSER_COMPATIBLE;
                    builder.setMode(mode);
                    builder.addPart("id_user", new StringBody(account.referralCode, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(account.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(account.languageCode, ContentType.TEXT_PLAIN));
                    response = account.navigator.postEntity(builder.build(), "?cmd=zifh67thwiurgiu6i");
                } catch (Exception ignored) {
                }
                // Parsing happens on the activity's UI thread. The integer passed to ResponseTask
                // differs per screen (1 here).
                account.runOnUiThread(new app.callbacks.ResponseTask(1, account, response));
                return;
            }
            case 7: {
                ChooseMerchant chooseMerchant = (ChooseMerchant) this.b_4;
                int flag = ChooseMerchant.DEFAULT_SERVICE_TYPE;
                String response = "";
                try {
                    // A non-empty keyword blanks id_category, so the request carries either the
                    // keyword or the category id, but not both.
                    String categoryParam = String.valueOf(chooseMerchant.categoryId);
                    if (!chooseMerchant.keyword.equals("")) {
                        categoryParam = "";
                    }
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    HttpMultipartMode mode = HttpMultipartMode.BROWSER_COMPATIBLE;
                    builder.setMode(mode);
                    builder.addPart("id_user", new StringBody(chooseMerchant.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(chooseMerchant.userToken, ContentType.TEXT_PLAIN));
                    builder.addPart("tipe", new StringBody(String.valueOf(chooseMerchant.serviceType), ContentType.TEXT_PLAIN));
                    builder.addPart("id_category", new StringBody(categoryParam, ContentType.TEXT_PLAIN));
                    builder.addPart("keyword", new StringBody(chooseMerchant.keyword, ContentType.TEXT_PLAIN));
                    // Coordinates are sent as integer micro-degrees, truncated toward zero. For
                    // example, 1.5 becomes 1500000 and -1.25 becomes -1250000; any fraction of a
                    // micro-degree is dropped.
                    builder.addPart("latitude", new StringBody(String.valueOf((int) (chooseMerchant.latitude * 1000000.0d)), ContentType.TEXT_PLAIN));
                    builder.addPart("longitude", new StringBody(String.valueOf((int) (chooseMerchant.longitude * 1000000.0d)), ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(chooseMerchant.languageCode, ContentType.TEXT_PLAIN));
                    response = chooseMerchant.preferences.postEntity(builder.build(), "?cmd=opdh674thy7ftit");
                } catch (Exception ignored) {
                }
                chooseMerchant.runOnUiThread(new ResponseTask(4, chooseMerchant, response));
                return;
            }
            case 8: {
                DetailMerchant detailMerchant = (DetailMerchant) this.b_4;
                int flag = DetailMerchant.unusedCode;
                String response = "";
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    HttpMultipartMode mode = HttpMultipartMode.BROWSER_COMPATIBLE;
                    builder.setMode(mode);
                    builder.addPart("id_user", new StringBody(detailMerchant.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(detailMerchant.userToken, ContentType.TEXT_PLAIN));
                    // merchantId is sent as its decimal string, like the other numeric fields.
                    builder.addPart("id_merchant", new StringBody(String.valueOf(detailMerchant.merchantId), ContentType.TEXT_PLAIN));
                    response = detailMerchant.prefs.postEntity(builder.build(), "?cmd=sndfhyu65irwryr");
                } catch (Exception ignored) {
                }
                detailMerchant.runOnUiThread(new app.callbacks.ResponseTask(2, detailMerchant, response));
                return;
            }
            case 9: {
                EditAccount editAccount = (EditAccount) this.b_4;
                int flag = EditAccount.RESULT_NONE;
                String response = "";
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    HttpMultipartMode mode = HttpMultipartMode.BROWSER_COMPATIBLE;
                    builder.setMode(mode);
                    builder.addPart("id_user", new StringBody(editAccount.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(editAccount.userToken, ContentType.TEXT_PLAIN));
                    builder.addPart("new_password", new StringBody(editAccount.cachedEmail, ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(editAccount.languageCode, ContentType.TEXT_PLAIN));
                    response = editAccount.sessionHelper.postEntity(builder.build(), "?cmd=fc654rufy57erit");
                } catch (Exception ignored) {
                }
                // The result is handed back on the UI thread with code 5, even when the request
                // failed and the response is empty.
                editAccount.runOnUiThread(new ResponseTask(5, editAccount, response));
                return;
            }
            case 10: {
                Inbox inbox = (Inbox) this.b_4;
                int flag = Inbox.defaultFlag;
                try {
                    // Images are fetched one by one on this background thread, and a UI refresh is
                    // posted after each item, so rows fill in gradually.
                    for (Inbox.InboxItem inboxItem : inbox.items) {
                        // Once finishRequested is set, the remaining items are skipped without
                        // loading, though the loop still walks to the end.
                        if (!inbox.finishRequested) {
                            inboxItem.image = inbox.appHelper.loadImage(inboxItem.code, 5, 1, "?cmd=msbd43efg76tyir&id_user=" + inbox.userId + "&token=" + inbox.userToken + "&id_inbox=" + inboxItem.code);
                            inbox.runOnUiThread(new InboxLoadTask(inbox, 1));
                        }
                    }
                    // An exception from any item ends the whole loop silently, leaving later items
                    // without images.
                    return;
                } catch (Exception ignored) {
                    return;
                }
            }
            case 11: {
                KuponPromo kuponPromo = (KuponPromo) this.b_4;
                int flag = KuponPromo.defaultFlag;
                try {
                    for (KuponPromo.Coupon coupon : kuponPromo.coupons) {
                        // Each coupon image is given rounded corners before it is stored. Unlike
                        // the inbox case, there is no finish check, so every coupon is attempted.
                        coupon.image = BitmapUtil.toRoundedCorners(kuponPromo.appHelper.loadImage(coupon.id, 6, 1, "?cmd=cmdhf786th879tgiyi&id_user=" + kuponPromo.userId + "&token=" + kuponPromo.userToken + "&id_kupon_promo=" + coupon.id));
                        kuponPromo.runOnUiThread(new KuponPromoLoadTask(kuponPromo, 1));
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            }
            case 12: {
                Main main = (Main) this.b_4;
                int flag = Main.defaultFlag;
                main.openStartScreen();
                return;
            }
            case 13: {
                OrderOnProcess.ChatObserver observer = (OrderOnProcess.ChatObserver) this.b_4;
                int flag = OrderOnProcess.ChatObserver.defaultFlag;
                try {
                    OrderOnProcess orderOnProcess = observer.outer;
                    // getCount() - 1 is the index of the last row; for example, 10 messages scroll
                    // to position 9. Any exception here is ignored.
                    orderOnProcess.chatList.smoothScrollToPosition(orderOnProcess.chatAdapter.getCount() - 1);
                    return;
                } catch (Exception ignored) {
                    return;
                }
            }
            case 14: {
                PoinRewards poinRewards = (PoinRewards) this.b_4;
                int flag = PoinRewards.DEFAULT_FLAG;
                String response = "";
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    HttpMultipartMode mode = HttpMultipartMode.BROWSER_COMPATIBLE;
                    builder.setMode(mode);
                    builder.addPart("id_user", new StringBody(poinRewards.userName, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(poinRewards.userPhone, ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(poinRewards.languageCode, ContentType.TEXT_PLAIN));
                    response = poinRewards.appHelper.postEntity(builder.build(), "?cmd=zgjd768yth8igu5ui");
                } catch (Exception ignored) {
                }
                poinRewards.runOnUiThread(new app.callbacks.ResponseTask(6, poinRewards, response));
                return;
            }
            case 15: {
                SaldopayMutasi saldopayMutasi = (SaldopayMutasi) this.b_4;
                int flag = SaldopayMutasi.DEFAULT_FLAG;
                String response = "";
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    HttpMultipartMode mode = HttpMultipartMode.BROWSER_COMPATIBLE;
                    builder.setMode(mode);
                    builder.addPart("id_user", new StringBody(saldopayMutasi.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(saldopayMutasi.userToken, ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(saldopayMutasi.languageCode, ContentType.TEXT_PLAIN));
                    response = saldopayMutasi.appHelper.postEntity(builder.build(), "?cmd=zfhjd764h8rg6yitf");
                } catch (Exception ignored) {
                }
                saldopayMutasi.runOnUiThread(new ResponseTask(12, saldopayMutasi, response));
                return;
            }
            case 16: {
                SaldopayWithdraw saldopayWithdraw = (SaldopayWithdraw) this.b_4;
                int flag = SaldopayWithdraw.DEFAULT_VALUE;
                String response = "";
                try {
                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    HttpMultipartMode mode = HttpMultipartMode.BROWSER_COMPATIBLE;
                    builder.setMode(mode);
                    builder.addPart("id_user", new StringBody(saldopayWithdraw.userId, ContentType.TEXT_PLAIN));
                    builder.addPart("token", new StringBody(saldopayWithdraw.userToken, ContentType.TEXT_PLAIN));
                    builder.addPart("lang", new StringBody(saldopayWithdraw.languageCode, ContentType.TEXT_PLAIN));
                    response = saldopayWithdraw.apiHelper.postEntity(builder.build(), "?cmd=zej87thi8rgihyiet");
                } catch (Exception ignored) {
                }
                saldopayWithdraw.runOnUiThread(new ResponseTask(13, saldopayWithdraw, response));
                return;
            }
            case 17: {
                TaskRunner runner = (TaskRunner) this.b_4;
                // Instead of doing the work on this thread, it hands a new listener (kind 6) to
                // the runner's executor.
                runner.executor.execute(new ActivityCallbackListener(runner, 6));
                return;
            }
            case 18: {
                BackgroundTask task = (BackgroundTask) this.b_4;
                Object lock = BackgroundTask.lock;
                // Reads the static lock only as a local and does not synchronize on it. The task
                // runs with argument false.
                task.execute(false);
                return;
            }
            default: {
                IntentServiceConnection.IntentRequest request = (IntentServiceConnection.IntentRequest) this.b_4;
                // Reached when the service did not finish the intent in time. A warning with the
                // intent's action is logged before the request is released.
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + request.intent.getAction() + " finishing.");
                // Completes the waiting task with null so waiters are unblocked. trySetResult does
                // not throw if the task was already completed.
                request.completion.trySetResult(null);
                return;
            }
        }
    }
}
