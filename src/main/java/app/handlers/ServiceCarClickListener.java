/*
 * Dispatches clicks on the ServiceCar booking screen by kind. The actions are opening saved
 * locations or Home, reapplying the payment choice after a promo reset, submitting the order,
 * picking pickup or drop-off points, and choosing a driver option. Most kinds first check that a
 * position or form value is known and show a long toast otherwise. Submitting copies the note
 * inputs into ServiceCar fields, shows the loading layout and starts CarRequestTask kind 1 on a
 * new thread, so the request runs off the UI thread.
 */
package app.handlers;

import com.lordedor.indojek.R;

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
                // Home is started and this screen is finished, so going back does not return here.
                car.finish();
                return;
            case 2:
                // After resetPromo the payment choice is applied again: paymentMode 1 selects the
                // discount payment, and any other value selects the regular one.
                car.resetPromo();
                if (car.paymentMode == 1) {
                    car.selectDiscountPayment();
                } else {
                    car.selectRegularPayment();
                }
                return;
            case 3:
                // Submission needs both addresses non-empty and both points' coordinates, the
                // distance and basePrice all non-zero. A value of exactly 0 counts as unset.
                if (!car.fromAddress.equals("") && car.fromLat != 0 && car.fromLng != 0 &&
                        !car.toAddress.equals("") && car.toLat != 0 && car.toLng != 0 &&
                        car.distance != 0 && car.basePrice != 0) {
                    // Every single quote is removed from each note before it is stored, so it's
                    // gate becomes its gate.
                    car.fromNote = car.fromDetailInput.getText().toString().replaceAll("'","");
                    car.toNote = car.toDetailInput.getText().toString().replaceAll("'","");
                    car.to2Note = car.to2DetailInput.getText().toString().replaceAll("'","");
                    car.fromDetailNote = car.noteInput.getText().toString().replaceAll("'","");
                    // The keyboard is hidden and the loading layout shown before the background
                    // request starts, so both are in place while CarRequestTask runs.
                    car.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    car.loadingLayout.setVisibility(android.view.View.VISIBLE);
                    new Thread(new CarRequestTask(car, 1)).start();
                } else {
                    android.widget.Toast.makeText(car,
                            car.getResources().getString(R.string.ServiceCarFormEmpty),
                                    android.widget.Toast.LENGTH_LONG).show();
                }
                return;
            case 4: {
                // A known position means both curLat and curLng are non-zero. The picker opens in
                // mode 2 with that position and carsAvailable as ShowAutoComplete, and its result
                // returns through toResultLauncher.
                if (car.curLat != 0 && car.curLng != 0) {
                    final android.content.Intent intent_1 = new android.content.Intent(car, com.lordedor.indojek.ChooseLocation.class);
                    intent_1.putExtra("mode", 2); //dropoff
                    intent_1.putExtra("curlat", car.curLat);
                    intent_1.putExtra("curlng", car.curLng);
                    intent_1.putExtra("ShowAutoComplete", car.carsAvailable);
                    car.toResultLauncher.launch(intent_1);
                } else
                    android.widget.Toast.makeText(car,
                            car.getResources().getString(R.string.ErrLocationUndetected),
                                    android.widget.Toast.LENGTH_LONG).show();
                return;
            }
            case 5: {
                // Uses the current position as pickup. It needs a known position and a non-empty
                // fromAddress, fills fromInput, clears driverOption while showing the first
                // driver-option label, then fetches the route.
                if (car.curLat != 0 && car.curLng != 0 && !car.fromAddress.equals("")) {
                    car.fromInput.setText(car.fromAddress);
                    final String[] carr = car.getResources().getStringArray(R.array.ArrayOpsiDriver);
                    car.driverOption = "";
                    car.driverOptionInput.setText(carr[0]);
                    car.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    car.fetchRoute();
                    // Only selectionStep 2 moves on to 3, hiding both initiate layouts and showing
                    // the order container. At any other step the layouts keep their state.
                    if (car.selectionStep == 2) {
                        car.selectionStep = 3; //enterdropoff
                        car.fromInitiateLayout.setVisibility(android.view.View.GONE);
                        car.toInitiateLayout.setVisibility(android.view.View.GONE);
                        car.orderContainer.setVisibility(android.view.View.VISIBLE);
                    }
                } else
                    android.widget.Toast.makeText(car,
                            car.getResources().getString(R.string.ErrLocationUndetected),
                                    android.widget.Toast.LENGTH_LONG).show();
                return;
            }
            case 6: {
                // Launches the same drop-off picker as kind 4, with the same check, extras and
                // toResultLauncher.
                if (car.curLat != 0 && car.curLng != 0) {
                    final android.content.Intent intent_1 = new android.content.Intent(car, com.lordedor.indojek.ChooseLocation.class);
                    intent_1.putExtra("mode", 2); //dropoff
                    intent_1.putExtra("curlat", car.curLat);
                    intent_1.putExtra("curlng", car.curLng);
                    intent_1.putExtra("ShowAutoComplete", car.carsAvailable);
                    car.toResultLauncher.launch(intent_1);
                } else
                    android.widget.Toast.makeText(car,
                            car.getResources().getString(R.string.ErrLocationUndetected),
                                    android.widget.Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                // Choosing a driver needs a pickup point whose fromLat and fromLng are both
                // non-zero.
                if (car.fromLat != 0 && car.fromLng != 0) {
                    // Any failure while building or showing the choice dialog is swallowed, and no
                    // dialog appears.
                    try {
                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(car, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                        builder.setTitle(car.getResources().getString(R.string.DialogChooseDriverTitle));
                        final String[] carr = car.getResources().getStringArray(R.array.ArrayOpsiDriver);
                        // The list shows ArrayOpsiDriver, the same array whose first entry kind 5
                        // uses as the reset label. BankPickListener kind 2 receives ServiceCar
                        // together with it.
                        builder.setItems(carr, new BankPickListener(car,carr,2));
                        final android.app.AlertDialog alert = builder.create();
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
