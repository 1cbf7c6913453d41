package app.handlers;

import android.content.DialogInterface;

import com.lordedor.indojek.Account;
import com.lordedor.indojek.ChooseDestination;
import com.lordedor.indojek.DriverSubscribe;
import com.lordedor.indojek.EditAccount;
import com.lordedor.indojek.OrderSavedAnimated;
import com.lordedor.indojek.ServiceCar;
import com.lordedor.indojek.ServiceRide;
import com.lordedor.indojek.ServiceSend;
import com.lordedor.indojek.SignIn;
import com.lordedor.indojek.SignUp;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final int action;

    public DialogCancelListener(int i) {
        this.action = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.action;
        switch (i2) {
            case 0:
                int accountFlag = Account.INITIAL_VALUE;
                dialogInterface.cancel();
                return;
            case 1:
                int destinationFlag = ChooseDestination.DEFAULT_FLAG;
                dialogInterface.cancel();
                return;
            case 2:
                int subscribeFlag = DriverSubscribe.zero;
                dialogInterface.cancel();
                return;
            case 3:
                int editFlag = EditAccount.RESULT_NONE;
                dialogInterface.cancel();
                return;
            case 4:
                int editFlag2 = EditAccount.RESULT_NONE;
                dialogInterface.cancel();
                return;
            case 5:
                int editFlag3 = EditAccount.RESULT_NONE;
                dialogInterface.cancel();
                return;
            case 6:
                int orderFlag = OrderSavedAnimated.DEFAULT_FLAG;
                dialogInterface.cancel();
                return;
            case 7:
                int carFlag = ServiceCar.ZERO;
                dialogInterface.cancel();
                return;
            case 8:
                int rideFlag = ServiceRide.ID_SERVICE_TYPE;
                dialogInterface.cancel();
                return;
            case 9:
                int sendFlag = ServiceSend.DEFAULT_FLAG;
                dialogInterface.cancel();
                return;
            case 10:
                int signInFlag = SignIn.DEFAULT_FLAG;
                dialogInterface.cancel();
                return;
            case 11:
                int signInFlag2 = SignIn.DEFAULT_FLAG;
                dialogInterface.cancel();
                return;
            default:
                int signUpFlag = SignUp.DEFAULT_FLAG;
                dialogInterface.cancel();
                return;
        }
    }
}
