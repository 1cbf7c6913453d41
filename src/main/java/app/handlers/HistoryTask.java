/*
 * Runnable that drives the order history screen, chosen by mode. Mode 0 runs on the UI thread: it
 * binds the on-progress and completed lists to new adapters, starts mode 1 on a new thread and
 * picks a tab. Mode 1 downloads a picture for each order in both lists and posts a redraw after
 * each one. Mode 2 refreshes the on-progress adapter. Any other mode posts a cancel request for
 * the selected order and hands the reply to ResponseTask 6 on the UI thread.
 */
package app.handlers;

import android.view.View;

import com.lordedor.indojek.History;

import app.tasks.ResponseTask;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

public final class HistoryTask implements Runnable {

    public final History history;
    public final int mode;


    public HistoryTask(History history, int mode) {
        this.mode = mode;
        this.history = history;
    }

    @Override
    public void run() {
        History.Order[] data;
        String param;
        switch (mode){
            case 0:
                    try {
                        history.loadingOverlay.setVisibility(View.GONE);
                        // A null array clears the list instead of binding an empty adapter, and no
                        // click listener is set for it.
                        if (history.onProgressOrders == null) {
                            history.onProgressList.setAdapter(null);
                        } else {
                            history.onProgressAdapter = history. new OrderAdapter(history, history.onProgressOrders);
                            history.onProgressList.setAdapter(null);
                            history.onProgressList.setAdapter(history.onProgressAdapter);

                            //event listener
                            history.onProgressList.setOnItemClickListener(new ItemClickListener2(history, 3));
                        }
                        if (history.completedOrders == null) {
                            history.completedList.setAdapter(null);
                        } else {
                            history.completedAdapter = history. new OrderAdapter(history, history.completedOrders);
                            history.completedList.setAdapter(null);
                            history.completedList.setAdapter(history.completedAdapter);

                            //event listener
                            history.completedList.setOnItemClickListener(new ItemClickListener(history, 1));
                        }
                        // Image downloads start on a separate thread only after both adapters are
                        // set, since the redraw that mode 2 posts uses the on-progress adapter.
                        new Thread(new HistoryTask(history, 1)).start();
                        // The on-progress tab opens only when there are on-progress orders and no
                        // completed ones; in every other case, including both lists null, the
                        // completed tab opens.
                        if (history.completedOrders == null && history.onProgressOrders != null) {
                            history.showOnProgressTab();
                        } else {
                            history.showCompletedTab();
                        }
                    } catch (Exception ex) {
                    }

                    break;
            case 1:
                        try {
                            //start download image (using remark for download)
                            data = history.onProgressOrders;
                            if (data != null) {
                                for (History.Order order : data) {
                                    // Once exit is requested, each remaining order gets a null
                                    // image instead of a download, so the loop finishes without
                                    // further image loads.
                                    if (history.exitRequested) {
                                        order.image = null;
                                        continue;
                                    }
                                    // A remark that is empty or "0" means there is no picture to
                                    // fetch; otherwise the remark is passed both as the image key
                                    // and as id_driver in the query.
                                    if (order.remark.equals("") || order.remark.equals("0")) {
                                        order.image = null;
                                        continue;
                                    }
                                    param = "?cmd=opefh65thw875yhitu&id_user="+history.userId+"&token="+history.userToken+"&id_driver="+order.remark;
                                    order.image = history.imageHelper.loadImage(order.remark, 0, 1,param);
                                    // A redraw is posted after each image, so pictures can appear
                                    // one by one rather than after the whole list.
                                    history.runOnUiThread(new HistoryTask(history, 2));
                                }
                            }
                            data = history.completedOrders;
                            if (data != null) {
                                for (History.Order order : data) {
                                    if (history.exitRequested) {
                                        order.image = null;
                                        continue;
                                    }
                                    if (order.remark.equals("") || order.remark.equals("0")) {
                                        order.image = null;
                                        continue;
                                    }
                                    param = "?cmd=opefh65thw875yhitu&id_user="+history.userId+"&token="+history.userToken+"&id_driver="+order.remark;
                                    order.image = history.imageHelper.loadImage(order.remark, 0, 1,param);
                                    // Completed orders post HistoryLoadTask mode 1 instead of mode
                                    // 2 of this class.
                                    history.runOnUiThread(new HistoryLoadTask(history, 1));
                                }
                            }
                        } catch (Exception ex) {
                        }
                    break;
            case 2:
                        try {
                            // onProgressAdapter stays null when mode 0 found no on-progress orders.
                            // The exception from that case is caught here.
                            history.onProgressAdapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                        }
                break;
                default:
        // Stays empty when building or sending the request throws, and that empty string is still
        // handed to the response task.
        String data2 = "";
        try {
                param = "?cmd=jsdg654rg7iyiyjfgt";
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addPart("id_user", new StringBody(history.userId, ContentType.TEXT_PLAIN));
                builder.addPart("token", new StringBody(history.userToken, ContentType.TEXT_PLAIN));
                builder.addPart("id_transaction", new StringBody(String.valueOf(history.selectedOrderId), ContentType.TEXT_PLAIN));
                // The value in filter is sent as the cancel note.
                builder.addPart("cancel_note", new StringBody(history.filter, ContentType.TEXT_PLAIN));
                builder.addPart("lang", new StringBody(history.languageCode, ContentType.TEXT_PLAIN));
                HttpEntity entity = builder.build();
                data2 = history.imageHelper.postEntity(entity, param);
        } catch (Exception ex) {
        }
            history.runOnUiThread(new ResponseTask(6, history, data2));
    }
    }
}
