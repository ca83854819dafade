/*
 * Runs a single in-app purchase through the Play Store billing service, API version 3, and reports
 * the outcome through the static TP_JavaScript's payResult. onCreate reads the product, key and
 * trade-id extras and binds the service. onServiceConnected checks billing support, then looks at
 * owned purchases on a worker thread. If a copy of the same product is already owned,
 * consumePurchase uses it up first, and then startPay asks for a buy intent and launches it on the
 * main thread. onActivityResult checks the signed purchase data and reports success with the order
 * id. Failures found there and in the worker threads go through sendFail, which reports and
 * finishes. setJavaScript has to be called before the activity starts, because every reported
 * result goes through mJavaScript.
 */
package com.renlalio.pay.googleplay3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.renlalio.platform.TP_JavaScript;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * google pay
 */
public class GooglePlayAPI3 extends Activity implements ServiceConnection {

	/**
	 * When true, showMessage writes to the debug log under the tag devlog.
	 */
	private boolean isLog = true;
	
	private IInAppBillingService mService;
	/**
	 * Set to true only after the support check passes and the worker thread starts; onDestroy
	 * unbinds only when it is true.
	 */
	private boolean isBillingSupported = false;
	private String productId;
	/**
	 * Base64 RSA public key from the "base64" extra; when it is null or empty, verifyPurchase
	 * accepts the purchase without checking.
	 */
	private String base64key;
	private String paycenterTradeId;
	/**
	 * Static, so it can be set before this activity exists; it is shared by every instance.
	 */
	static TP_JavaScript mJavaScript ;
	
	public void showMessage(String message) {
		
		if (isLog) {
			Log.d("devlog", message);
		}
	}
	
	public static void setJavaScript(TP_JavaScript javaScript) {
		mJavaScript = javaScript;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		productId = getIntent().getStringExtra("productId");

		base64key = getIntent().getStringExtra("base64");

		paycenterTradeId = getIntent().getStringExtra("paycenterTradeId");
		
		// The key may be absent, but the product and the trade id are both required; without them
		// local code 12 is reported.
		if (productId == null || paycenterTradeId == null) {
			sendFail(12);
			return;
		}
		
		try {
			// Throws NameNotFoundException when the Play Store package is not installed, which is
			// reported as code 13.
			PackageInfo pkg = getPackageManager().getPackageInfo(
					"com.android.vending", 0);
			if (pkg == null) {
				sendFail(12);
				return;
			}
			Intent serviceIntent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			// Explicit, so that the Play Store binds it on any system version.
			serviceIntent.setPackage("com.android.vending");
			// The purchase flow goes on in onServiceConnected once the bind completes.
			bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
		} catch (PackageManager.NameNotFoundException e) {
			sendFail(13);
			return;
		}
	}
	
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IInAppBillingService.Stub.asInterface(service);
		try {

			// The support check runs on the main thread. The remaining remote calls block, so they
			// run on a new worker thread.
			if (checkBillingSupported()) {
				new Thread(new Runnable() {
					public void run() {
						isBillingSupported = true;
						try {
							Bundle ownedItems = mService.getPurchases(3,
									getPackageName(), "inapp", null);
							int response = ownedItems
									.getInt("RESPONSE_CODE");
							if (response == 0) {
								ArrayList<String> ownedSkus = ownedItems
										.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
								ArrayList<String> purchaseDataList = ownedItems
										.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
								ArrayList<String> signatureList = ownedItems
										.getStringArrayList("INAPP_DATA_SIGNATURE");
								boolean flag = false;
								// With no owned items it goes straight to payment; flag is set so
								// the check after the loop does not start a second payment.
								if (purchaseDataList.size() == 0) {
									flag = true;
									startPay();
								}
								for (int i = 0; i < purchaseDataList.size(); ++i) {
									String purchaseData = purchaseDataList
											.get(i);
									String signature = null;
									if (signatureList != null) {
										signature = signatureList.get(i);
									}
									String sku = ownedSkus.get(i);
									showMessage("purchaseData" + purchaseData
											+ ":signature:" + signature);
									// The three lists run in parallel, so entry i of each belongs
									// to the same purchase. The signature list may be missing,
									// which leaves signature null.
									if (productId.equals(sku)) {
										// 已拥有该商品，先消耗再购买
										purchase = new Purchase(
												purchaseData, signature);
										// An owned copy has to be used up before the same product
										// can be bought again; consumePurchase calls startPay when
										// the consume succeeds.
										flag = true;
										consumePurchase(mService);
										break;
									}
								}
								if (!flag) {
									startPay();
								}
							} else {
								Log.d("google pay",logMessage(response));
								// Any nonzero Play response code is passed straight on as the
								// failure code.
								sendFail(response);
							}
							
						}  catch (RemoteException e) {
							//异常
							Log.d("google pay","远端服务器异常");
							sendFail(9);
							e.printStackTrace();
						} catch (JSONException e) {
							//强转
							Log.d("google pay","JSON强转异常");
							sendFail(11);
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				//未通过
				Log.d("google pay","环境检测未通过");
				sendFail(10);
			}
			
		} catch (RemoteException e1) {
			//异常
			Log.d("google pay","远端服务器异常");
			sendFail(9);
		}
	}

	/**
	 * Reads the purchase field that onServiceConnected set just before this call, and runs the
	 * blocking consume call on another thread.
	 */
	private void consumePurchase(final IInAppBillingService service) {
		new Thread(new Runnable() {
			public void run() {
				try {
					int response = service.consumePurchase(3,
							getPackageName(), purchase.getToken());
					if (response == 0) {
						// 可以支付了
						startPay();
					} else {
						Log.d("google pay",logMessage(response));
						sendFail(response);
					}
				} catch (RemoteException e) {
					Log.d("google 6","远端服务器异常");
					sendFail(9);
				}
			}
		}).start();
	}
	
	/**
	 * Code 1 is reported as 20003 and every other code as TP_JavaScript.FAIL, each with its
	 * logMessage text; for example sendFail(12) reports FAIL with the code-12 message. It finishes
	 * the activity in every case, and it is called from worker threads too.
	 */
	private void sendFail(int response){
		if(response  == 1){
			//取消（支付）
			mJavaScript.payResult(20003, paycenterTradeId, logMessage(response), null);
		}else{
			//失败（支付）
			mJavaScript.payResult(TP_JavaScript.FAIL, paycenterTradeId, logMessage(response), null);
		}
		finish();
	}
	

	/**
	 * Set only when an owned copy of the product is found, and used by consumePurchase for its
	 * token.
	 */
	Purchase purchase = null;

	/**
	 * 购买
	 */
	PendingIntent pendingIntent = null;
	/**
	 * Created while the activity is being built on the main thread, so posted tasks run there;
	 * startPay uses it to come back from its worker thread.
	 */
	Handler handler = new Handler();

	private void startPay() {

		new Thread(new Runnable() {
			public void run() {
				// 响应代码
				int response = 0;
				try {
					Bundle buyIntentBundle = mService.getBuyIntent(3,
							getPackageName(), productId, "inapp","");
					response = getResponseCodeFromBundle(buyIntentBundle);
					if (response == 0) {
						pendingIntent = buyIntentBundle
								.getParcelable("BUY_INTENT");
						// Launching the purchase screen is posted back to the main thread. Request
						// code 1001 is the value that onActivityResult checks for.
						handler.post(new Runnable() {
							public void run() {
								try {
									GooglePlayAPI3.this.startIntentSenderForResult(
											pendingIntent.getIntentSender(),
											1001, new Intent(), 0, 0, 0);
								} catch (IntentSender.SendIntentException e) {
									//远端异常
									Log.d("google pay", "远端异常");
									sendFail(9);
									e.printStackTrace();
								}
							}
						});
					} else {
						Log.d("google pay",logMessage(response));
						sendFail(response);
					}
				} catch (RemoteException e) {
					//远端异常
					Log.d("google pay", "远端服务器异常");
					sendFail(9);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * A missing code counts as 0, which means OK. A Long is narrowed to int, and any other type
	 * throws.
	 */
	int getResponseCodeFromBundle(Bundle bundle) {
		Object responseCode = bundle.get("RESPONSE_CODE");
		int result = 0;
		if (responseCode == null) {
			result = 0; // 如果responseCode返回null,则默认试为OK
		} else if (responseCode instanceof Integer) {
			result = ((Integer) responseCode).intValue();
		} else if (responseCode instanceof Long) {
			result = (int) ((Long) responseCode).longValue();
		} else {
			throw new RuntimeException(
					"Unexpected type for bundle response code: "
							+ responseCode.getClass().getName());
		}
		return result;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	/**
	 * Returns true only when the service answers 0 for in-app items under API version 3; a failed
	 * remote call is passed up as RemoteException.
	 */
	public boolean checkBillingSupported() throws RemoteException {
		boolean result = false;
		int res = mService.isBillingSupported(3, getPackageName(),
				"inapp");
		if (res == 0)
			result = true;
		else
			result = false;
		return result;
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Handles only the purchase flow's result. It reads the code like
		// getResponseCodeFromBundle, except that an unexpected type leaves it at -1 instead of
		// throwing.
		if (requestCode == 1001) {

			int responseCode = -1;
			
			// 作为参数传递与Intent发送给onActivityResult函数
			Object responseCodeObject = intent.getExtras().get("RESPONSE_CODE");

			// 获取交易结果代码
			if (responseCodeObject == null) {
				responseCode = 0;
			} else if (responseCodeObject instanceof Integer) {
				responseCode = ((Integer) responseCodeObject).intValue();
			} else if (responseCodeObject instanceof Long) {
				responseCode = (int) ((Long) responseCodeObject).longValue();
			}

			// 获取购买的商品信息
			String purchaseData = intent
					.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = intent
					.getStringExtra("INAPP_DATA_SIGNATURE");
			
			Log.d("google","Google play res responseCode:"+responseCode);

			// Success needs RESULT_OK, code 0 and a valid signature, and then the orderId is read
			// from the purchase JSON. If that JSON cannot be parsed, or the user cancelled, it is
			// reported as code 1. Any other outcome is reported as code 14.
			if (resultCode == RESULT_OK && responseCode == 0) {
				if (!verifyPurchase(purchaseData, dataSignature)) {
					//签名校验失败
					sendFail(14);
					return;
				}
				showMessage("支付成功");
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String orderId = jo.getString("orderId");
					// Success is reported with the Play order id as the last argument, and then
					// the activity closes.
					mJavaScript.payResult(TP_JavaScript.SUCCESS,paycenterTradeId, null, orderId);
					finish();
				} catch (Exception e) {
					//解析订单失败
					sendFail(1);
				}
			} else if (resultCode == RESULT_CANCELED) {
				//取消支付
				sendFail(1);
			} else {
				//失败支付
				sendFail(14);
			}
		}
	}

	
	/**
	 * Returns true when no key is set, and false when the data or the signature is missing.
	 * Otherwise it decodes the key as X.509 and checks the signature with SHA1withRSA over the
	 * UTF-8 bytes; any exception counts as a failed check.
	 */
	private boolean verifyPurchase(String signedData, String signature) {
		if (base64key == null || base64key.length() == 0) {
			return true;
		}
		if (signedData == null || signature == null) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64key, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds only when the support check passed and the worker thread was started.
		if (isBillingSupported) {
			unbindService(this);
		}
		super.onDestroy();
	}

	
	/**
	 * Turns Play billing codes, and the local codes 9 to 14 used in this class, into a message.
	 * Any other code gets the unknown-error text, and the result is used both for logging and as
	 * the payResult message.
	 */
	private String logMessage(int resultCode) {
		String res = "";
		switch (resultCode) {
		case 3:
			res = "计费API版本不支持请求的类型";
			break;
		case 4:
			res = "要求的产品是不供选购";
			break;
		case 5:
			res = "提供的API函数的参数无效。这个错误也表示，该应用程序不能正确地签署或正确设置在谷歌播放应用程序内结算，或没有必要的权限，在其清单";
			break;
		case 6:
			res = "在API行动的致命错误";
			break;
		case 7:
			res = "不购买，因为产品已经拥有";
			break;
		case 8:
			res = "由于项目不属于不消耗";
			break;
		case 9:
			res = "远端异常";
			break;
		case 10:
			res = "环境检测未通过";
			break;
		case 11:
			res = "JSON强转异常";
			break;
		case 12:
			res = "客户端本地异常";
			break;
		case 13:
			res = "NameNotFoundException";
			break;
		case 20:
			res = "google支付activity被返回";
			break;
		case 14:
			res = "支付失败";
			break;
		case 1:
			res = "用户按下或取消了对话框";
			break;
		default:
			res = "未知异常";
			break;
		}
		return res;
	}

	class GetPurchases {
	}
}
