/*
 * Posts the single order notification, with custom small and expanded RemoteViews, only when DBApi
 * reports that push is enabled. The logo-URL overloads fill in defaults, fall back to the order's
 * driver logo and download the image with ImageTask on a background thread. Its result, which may
 * be null, then reaches the Bitmap overload on the main thread. Every notification uses the one
 * NOTIFYID, so a new order replaces the shown one, and cancelAllOrdernotify removes it. After
 * posting, the code may vibrate and then tells DBApi about the order or market-order change.
 */
package com.belbevel.Util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.elrolix.www.api.DBApi;
import com.cylelio.utils.UILUtils;
import com.belbevel.www.OrderDetailActivity;
import com.belbevel.www.R;
import com.garvito.www.bean.OrderBean;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class NotificationHelper {
    /**
     * 接收到新的抢单消息
     * @param context 上下文
     * @param title 通知栏的标题 （上弹框时的标题）
     * @param subTitle 通知栏的子标题 （上弹框时的标题）
     * @param orderDetail 通知栏的具体消息（下拉大布局时的内容）
     * @param order 订单
     * @param intent 点击通知栏后的跳转，为空时跳转到订单详情
     * @param index 点击通知栏后到订单详情时默认显示的选项卡，0为货源信息，1为接单司机，（只针对通过第二个构造方法产生的通知栏，其他通知栏跳转为货源信息） 
     * @param logoBitmap 用于通知栏显示的logo
     * @param marketOrder 是否为货源报价
     */
    @SuppressLint("NewApi")
    public static void onNewOrderMsgRecieve(final Context context,
            final String title,
            final String subTitle,
            final String orderDetail,
            final OrderBean order,
            final Intent intent,
            final int index, Bitmap logoBitmap, boolean marketOrder) {
        // A local copy is needed because the parameter is final and gets replaced by a default
        // intent below.
        Intent myIntent = intent;
        // When push is disabled, this call does nothing at all: no notification, no vibration and
        // no DBApi status update.
        boolean pushable = DBApi.getInstance().isPushable(context);
        if (pushable) {
            NotificationManager notificationManager = 
                    (NotificationManager) context
                    .getSystemService(
                            Context.NOTIFICATION_SERVICE);
            android.support.v4.app.NotificationCompat.Builder mBuilder = 
                    new NotificationCompat.Builder(context)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);
            if (marketOrder) {
            	mBuilder.setTicker("您有一条新的货源报价");
            }
            else {
            	mBuilder.setTicker("您有一条新的订单消息");
            }
            RemoteViews smallViews = new 
                    RemoteViews(context.getPackageName(), R.layout.small_notify_layout);
            smallViews.setTextViewText(R.id.tv_title, title);
            smallViews.setTextViewText(R.id.tv_content, subTitle);
            // With a null bitmap the layout keeps its own iv_logo image.
            if (logoBitmap != null) {
                smallViews.setImageViewBitmap(R.id.iv_logo, logoBitmap);
            }
            mBuilder.setContent(smallViews);
            // The default target is OrderDetailActivity with the order and tab index as extras.
            // FLAG_ACTIVITY_NEW_TASK lets it start from a non-Activity context.
            if (myIntent == null) {
                myIntent = new Intent(context, OrderDetailActivity.class)
                .putExtra("order", order)
                .putExtra("index", index).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // A fixed request code of 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot and
            // replaces its extras, so tapping opens the latest order.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 
                    0, 
                    myIntent, 
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            Notification notify = mBuilder.build();
            RemoteViews bigViews = new 
                    RemoteViews(context.getPackageName(), R.layout.notify_layout);
            // bigContentView exists from API 16, so older devices show only the small layout.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                bigViews.setTextViewText(R.id.tv_title, title);
                bigViews.setTextViewText(R.id.tv_content, subTitle);
                // tv_detail is hidden when orderDetail is null or "", and it is filled only
                // otherwise.
                bigViews.setViewVisibility(R.id.tv_detail, 
                		(orderDetail == null || orderDetail.equals("")) ? View.GONE : View.VISIBLE);
                if (orderDetail != null && !orderDetail.equals("")) {
                	bigViews.setTextViewText(R.id.tv_detail, orderDetail);
                }
                if (logoBitmap != null) {
                    bigViews.setImageViewBitmap(R.id.iv_logo, logoBitmap);
                }
                notify.bigContentView = bigViews;
            }
            // The fixed ID makes each new order notification replace the previous one instead of
            // stacking.
            notificationManager.notify(NOTIFYID, notify);
            if (needVibrator(context)) {
                Vibrator vibatior =  (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Pattern in ms: wait 0, vibrate 180, pause 80, vibrate 120. The repeat index of
                // -1 plays it once.
                long[] patter = new long[]{0, 180, 80, 120};
                vibatior.vibrate(patter, -1);
            }
            if (marketOrder) {
            	DBApi.getInstance().notifyMarketOrderStatusChange(context, order, false);
            }
            else {
            	DBApi.getInstance().notifyOrderStatusChange(context, order, false);
            }
        }
    }
    
    /**
     * Shared by notify and cancel. Both must use the same ID for cancelAllOrdernotify to remove
     * the posted notification.
     */
    private static int NOTIFYID = 180707619;
    
    private static boolean needVibrator(Context context) {
        return DBApi.getInstance().needVibrator(context);
    }
    
    /**
     * 取消所有的抢单消息
     * @param context
     */
    public static void cancelAllOrdernotify(Context context) {
        NotificationManager notificationManager = 
                (NotificationManager) context
                .getSystemService(
                        Context.NOTIFICATION_SERVICE);
        // Because every order notification uses NOTIFYID, cancelling that one ID clears them all.
        notificationManager.cancel(NOTIFYID);
    }
    
    /**
     * Receives the downloaded logo, or null when the download or decoding failed.
     */
    public interface BitmapCallback {
        public void onCallback(Bitmap bitmap);
    }
    
    @SuppressLint("NewApi")
    public static void onNewOrderMsgRecieve(final Context context, 
            final String title,
            final String subTitle,
            final String orderDetail,
            final OrderBean order,
            final Intent intent,
            final int index, 
            String logoUrl, 
            final boolean marketOrder) {
    	// Null, "" and the literal text "null" all count as missing, and the order's driver logo
    	// is tried next. The order must be non-null in that case.
    	if (logoUrl == null || logoUrl.equals("") || logoUrl.equals("null")) {
    		logoUrl = order.getOrderDriverLogo();
    	}
        // result[0] is still null here, so with no logo anywhere the notification is posted at
        // once, without a bitmap.
        final Bitmap[] result = {null};
        if (logoUrl == null || logoUrl.equals("") || logoUrl.equals("null")) {
            onNewOrderMsgRecieve(context, title, subTitle, orderDetail, order, intent, index, result[0], marketOrder);
            return;
        }
        
        // UILUtils.getHoleUri turns logoUrl into the address that ImageTask downloads.
        String holeUrl = UILUtils.getHoleUri(logoUrl);
		// The notification appears only after the download finishes. onPostExecute delivers the
		// bitmap on the main thread, and a null bitmap still posts the notification without a
		// logo.
		new ImageTask(new BitmapCallback() {
			@Override
			public void onCallback(Bitmap bitmap) {
				onNewOrderMsgRecieve(context, 
			            title, 
			            subTitle, 
			            orderDetail, 
			            order, 
			            intent, 
			            index, 
						bitmap,
						marketOrder);
			}
		}).execute(holeUrl);
    }
    
    public static void onNewOrderMsgRecieve(final Context context,
            final String title,
            final String subTitle,
            final String orderDetail,
            final OrderBean order,
            final String logoUrl,
            boolean marketOrder) {
        // Uses no custom intent and tab index 0, so a tap opens OrderDetailActivity.
        onNewOrderMsgRecieve(context, 
                title, 
                subTitle, 
                orderDetail, 
                order,
                null, 
                0, 
                logoUrl, 
                marketOrder);
    }
    
    public static void onNewOrderMsgRecieve(final Context context,
            final String title,
            final String subTitle,
            final String orderDetail,
            final OrderBean order,
            final String logoUrl) {
        // Same defaults as above, and also treats the notice as a regular order, not a market
        // quote.
        onNewOrderMsgRecieve(context, 
                title, 
                subTitle, 
                orderDetail, 
                order,
                null, 
                0, 
                logoUrl, 
                false);
    }
    
    public static void onNewOrderMsgRecieve(final Context context,
            final String title,
            final String subTitle,
            final String orderDetail,
            final OrderBean order,
            final int index,
            String logo,
            boolean marketOrder) {
        // Lets the caller pick the OrderDetailActivity tab while keeping the default intent.
        onNewOrderMsgRecieve(context, 
                title, 
                subTitle, 
                orderDetail, 
                order,
                null, 
                index, 
                logo, 
                marketOrder);
    }
    
	/**
	 * Downloads one image URL off the main thread and hands the Bitmap to the callback.
	 */
	static class ImageTask extends AsyncTask<String, Void, Bitmap>{

		private BitmapCallback callback;
		
		public ImageTask(BitmapCallback callback) {
			this.callback = callback;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			// Only the first execute argument is read.
			String imgUrl = params[0];
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				URL myFileUrl = new URL(imgUrl);
				conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				// decodeStream returns null when the bytes are not a decodable image. Connection
				// or URL errors are printed, and the result stays null.
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// Runs on success and on failure, releasing the stream and the connection.
				try {
					if(is != null){
						is.close();
					}
					if(conn != null){
						conn.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the main thread, so the callback can post the notification directly.
			callback.onCallback(result);
		}
	}
}
