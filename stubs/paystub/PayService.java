// Stands in for the payment service (WeChat Pay / Alipay) behind the membership offer. No payment
// can be made here: every order answers unpaid, so no membership level ever changes.
package paystub;

public class PayService {

    // Orders membership level (5, 20 or 25) through channel ("wxpay" or "alipay"); true when paid.
    public static boolean pay(int level, String channel) {
        return false;
    }
}
