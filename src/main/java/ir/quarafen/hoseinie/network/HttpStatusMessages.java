/*
 * Maps an HTTP status code to a Persian message for the user. Each of the twelve listed codes
 * (200, 204, 208, 400, 401, 403, 404, 405, 408, 410, 425 and 500) gets a message that ends with
 * that code in parentheses.
 */
package ir.quarafen.hoseinie.network;

public class HttpStatusMessages {

    public String describeStatus(int status) {
        String message;
        switch (status) {
            case 200:
                message = "موفق (200)";
                break;
            case 204:
                message = "موفق (204)";
                break;
            case 208:
                message = "اطلاعات تکراری می باشد (208).";
                break;
            case 410:
                message = "توکن منقضی شده (410)";
                break;
            case 408:
                message = "توکن منقضی شده (408)";
                break;
            case 425:
                message = "تایم اوت (425)";
                break;
            case 500:
                message = "ارور سرور (500)";
                break;
            case 400:
                message = "مشکل بدنه (400)";
                break;
            case 401:
                message = "اطلاعات اشتباه وارد شده است (401)";
                break;
            case 403:
                message = "شما مجاز برای دریافت نتیجه نمیباشید (403). ";
                break;
            case 404:
                message = "وجود ندارد (404)";
                break;
            case 405:
                message = "متد اشتباه است (405)";
                break;
            // Any other code, including other 2xx successes, lands here and gets one generic
            // message with no number in it, so the code can't be read back from the returned text.
            default:
                message = "ناشناخته";
                break;
        }
        return message;
    }

}
