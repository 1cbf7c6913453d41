package app.handlers;

import com.lordedor.indojek.R;

/**
 * Click handler for ServiceCar, with the action chosen by kind.
 */
public final class ServiceCarClickListener implements android.view.View.OnClickListener {
    public final com.lordedor.indojek.ServiceCar car;
    public final int kind;

    public ServiceCarClickListener(com.lordedor.indojek.ServiceCar car, int kind) {
        this.kind = kind;
        this.car = car;
    }

    @Override
    public final void onClick(android.view.View view) {
        com.lordedor.indojek.ServiceCar car = this.car;
        switch (kind) {
            case 0: {
                android.content.Intent intent = new android.content.Intent(car, com.lordedor.indojek.SavedLocation.class);
                car.startActivity(intent);
                return;
            }
            case 1:
                car.startActivity(new android.content.Intent(car, com.lordedor.indojek.Home.class));
                car.finish();
                return;
            case 2:
                // After the form is refreshed, the current payment choice is applied again:
                // paymentMode 1 selects the second payment, any other value the first.
                car.refreshForm();
                if (car.paymentMode == 1) {
                    car.selectSecondPayment();
                } else {
                    car.selectFirstPayment();
                }
                return;
            case 3:
                // An order is sent only when both addresses, all four coordinates, the route
                // distance and the price are set. A value of exactly 0 counts as missing.
                if (!car.pickupAddress.equals("") && car.pickupLat != 0 && car.pickupLng != 0 &&
                        !car.destinationAddress.equals("") && car.destinationLat != 0 && car.destinationLng != 0 &&
                        car.routeDistance != 0 && car.routePrice != 0) {
                    // Single quotes are removed from the notes and the contact before they are
                    // stored for sending.
                    car.pickupNote = car.pickupNoteInput.getText().toString().replaceAll("'","");
                    car.destinationNote = car.destinationNoteInput.getText().toString().replaceAll("'","");
                    car.extraNote = car.extraNoteInput.getText().toString().replaceAll("'","");
                    car.contact = car.contactInput.getText().toString().replaceAll("'","");
                    // The keyboard is hidden and progress shown before the background task starts,
                    // so the form cannot be edited while it runs.
                    car.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    car.progressView.setVisibility(android.view.View.VISIBLE);
                    new Thread(new ServiceCarTask(car, 1)).start();
                } else {
                    android.widget.Toast.makeText(car,
                            car.getResources().getString(R.string.ServiceCarFormEmpty),
                                    android.widget.Toast.LENGTH_LONG).show();
                }
                return;
            case 4: {
                // Opens ChooseLocation in mode 2 with the current position. This needs a detected
                // location; case 6 does the same.
                if (car.currentLat != 0 && car.currentLng != 0) {
                    final android.content.Intent intent_1 = new android.content.Intent(car, com.lordedor.indojek.ChooseLocation.class);
                    intent_1.putExtra("mode", 2); //dropoff
                    intent_1.putExtra("curlat", car.currentLat);
                    intent_1.putExtra("curlng", car.currentLng);
                    intent_1.putExtra("ShowAutoComplete", car.showAutoComplete);
                    car.locationLauncher.a(intent_1);
                } else
                    android.widget.Toast.makeText(car,
                            car.getResources().getString(R.string.ErrLocationUndetected),
                                    android.widget.Toast.LENGTH_LONG).show();
                return;
            }
            case 5: {
                // Confirming the pickup needs both a detected location and a pickup address.
                if (car.currentLat != 0 && car.currentLng != 0 && !car.pickupAddress.equals("")) {
                    car.pickupText.setText(car.pickupAddress);
                    final String[] carr = car.getResources().getStringArray(R.array.ArrayOpsiDriver);
                    // The driver option is reset to empty, and the first entry of ArrayOpsiDriver
                    // is shown as its label.
                    car.driverOption = "";
                    car.driverOptionText.setText(carr[0]);
                    car.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    car.updateRoute();
                    // The step moves only from 2 to 3. At any other step the layouts are left as
                    // they are.
                    if (car.step == 2) {
                        car.step = 3; //enterdropoff
                        car.pickupLayout.setVisibility(android.view.View.GONE);
                        car.pickupMarker.setVisibility(android.view.View.GONE);
                        car.dropoffLayout.setVisibility(android.view.View.VISIBLE);
                    }
                } else
                    android.widget.Toast.makeText(car,
                            car.getResources().getString(R.string.ErrLocationUndetected),
                                    android.widget.Toast.LENGTH_LONG).show();
                return;
            }
            case 6: {
                if (car.currentLat != 0 && car.currentLng != 0) {
                    final android.content.Intent intent_1 = new android.content.Intent(car, com.lordedor.indojek.ChooseLocation.class);
                    intent_1.putExtra("mode", 2); //dropoff
                    intent_1.putExtra("curlat", car.currentLat);
                    intent_1.putExtra("curlng", car.currentLng);
                    intent_1.putExtra("ShowAutoComplete", car.showAutoComplete);
                    car.locationLauncher.a(intent_1);
                } else
                    android.widget.Toast.makeText(car,
                            car.getResources().getString(R.string.ErrLocationUndetected),
                                    android.widget.Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                // The driver option dialog needs pickup coordinates. BankPickListener receives the
                // same array that is shown as the items.
                if (car.pickupLat != 0 && car.pickupLng != 0) {
                    try {
                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(car, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                        builder.setTitle(car.getResources().getString(R.string.DialogChooseDriverTitle));
                        final String[] carr = car.getResources().getStringArray(R.array.ArrayOpsiDriver);
                        builder.setItems(carr, new BankPickListener(car,carr,2));
                        final android.app.AlertDialog alert = builder.create();
                        // A transparent window background leaves only the dialog layout's own
                        // background visible.
                        alert.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
                        alert.show();
                    } catch (Exception e_1) {
                    }
                } else
                    android.widget.Toast.makeText(car,
                            car.getResources().getString(R.string.ErrPickUpLocationEmpty),
                                    android.widget.Toast.LENGTH_LONG).show();
            }
        }
    }
}
