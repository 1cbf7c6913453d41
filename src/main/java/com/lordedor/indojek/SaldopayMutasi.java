/*
 * Shows the wallet mutation history. It reads user id, token and full name from the local
 * database, applies the stored language, and shows an error message passed in the intent if there
 * is one. It then wires header and wallet buttons to listener objects, shows the loading overlay
 * and starts two background workers. MutasiItem carries one history entry as five strings.
 * MutasiAdapter turns each entry into a list row whose icon, colours, texts and sign depend on its
 * numeric type code. Back always returns to Home and closes this screen.
 */
package com.lordedor.indojek;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.b_2;
import androidx.activity.g_2;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;
import java.util.Objects;

import app.handlers.CancelDialogClickListener;
import app.handlers.CrashHandler;
import app.handlers.DatabaseHelper;
import app.handlers.BitmapUtil;
import app.handlers.SaldopayMutasiClickListener;
import app.handlers.SaldopayMutasiListener;

public class SaldopayMutasi extends AppCompatActivity {
    public final BitmapUtil appHelper = new BitmapUtil(this);
    public final DatabaseHelper dbHelper = new DatabaseHelper(this);

    public String userId, userToken, userFullName, languageCode;
    public TextView walletText;
    public ListView mutasiList;
    public TextView emptyText;
    public RelativeLayout loadingDialog;

    /**
     * Null until assigned; nothing in onCreate fills it.
     */
    public MutasiItem[] mutasiItems = null;
    
    public static final int DEFAULT_FLAG = 0;
    
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        try {
            dbHelper.copyDatabaseIfMissing();
        } catch (Exception ignored) {
        }

        dbHelper.openDatabase();
        // Here index 0 is read as the user id, 1 as the token and 2 as the full name, so at least
        // three entries are needed.
        String[] values = dbHelper.getSettings();
        dbHelper.close();
        userId = values[0];
        userToken = values[1];
        userFullName = values[2];

        dbHelper.openDatabase();
        languageCode = String.valueOf(dbHelper.getCounterValue());
        dbHelper.close();
        // "2" selects English, anything else Indonesian; applied before setContentView so the
        // inflated layout uses it.
        String language = languageCode.equals("2") ? "en" : "in";
        try {
            if (!language.equalsIgnoreCase("")) {
                Locale locale = new Locale(language);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
        } catch (Exception ignored) {
        }
        setContentView(R.layout.saldopay_mutasi_layout);

        // A non-empty res_message extra is shown in an OK dialog over this screen, while null or
        // "" skips it. Objects.requireNonNull turns a missing window into an exception that the
        // catch swallows.
        final String errString = getIntent().getStringExtra("res_message");
        if (errString != null && !errString.equals("")) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(SaldopayMutasi.this, android.R.style.Theme_Holo_Light_Dialog);
                builder.setMessage(errString);
                builder.setPositiveButton("OK", new CancelDialogClickListener(5));
                Dialog dialog = builder.create();
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.show();
            } catch (Exception ignored) {
            }
        }

        RelativeLayout header = findViewById(R.id.inc_header);
        TextView headerTitle = header.findViewById(R.id.TVJudul);
        headerTitle.setSelected(true);
        headerTitle.setText(getResources().getString(R.string.MutasiSaldopayHeader));
        ImageButton backButton = header.findViewById(R.id.BTBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new SaldopayMutasiClickListener(this, DEFAULT_FLAG));
        ImageButton refreshButton = header.findViewById(R.id.BTRefresh);
        refreshButton.setVisibility(View.VISIBLE);
        // Back, refresh, withdraw, top-up and the loading overlay share two listener classes; each
        // instance is told apart only by its flag (0, 1 or 2).
        refreshButton.setOnClickListener(new SaldopayMutasiListener(this, DEFAULT_FLAG));

        // The view shows userFullName, which is index 2 of the settings.
        TextView userName = findViewById(R.id.TVNama);
        userName.setText(userFullName);
        
        walletText = findViewById(R.id.TVWallet);

        TextView withdrawButton = findViewById(R.id.TVWithdraw);
        withdrawButton.setOnClickListener(new SaldopayMutasiClickListener(this, 1));

        TextView topUpButton = findViewById(R.id.TVTopUp);
        topUpButton.setOnClickListener(new SaldopayMutasiListener(this, 1));

        emptyText = findViewById(R.id.TVMutasiKosong);
        mutasiList = findViewById(R.id.LIMutasi);
        mutasiList.setClickable(true);
        loadingDialog = findViewById(R.id.DialogLoading);
        loadingDialog.setOnClickListener(new SaldopayMutasiClickListener(this, 2));

        // The overlay is made visible on the UI thread after the first worker starts and before
        // the second; both workers run off the UI thread.
        new Thread(new g_2(this, 8)).start();
        loadingDialog.setVisibility(View.VISIBLE);
        new Thread(new b_2(this, 15)).start();
    }

    @Override
    public final void onBackPressed() {
        // Back always starts Home explicitly and finishes, instead of returning to whatever screen
        // opened this one.
        startActivity(new Intent(SaldopayMutasi.this, Home.class));
        finish();
    }

    /**
     * Immutable record of one history entry with all fields as raw strings; the adapter requires
     * typeCode and amount to parse as int.
     */
    public static final class MutasiItem {
        public final String reference;
        public final String typeCode;
        public final String date;
        public final String amount;
        public final String description;

        public MutasiItem(final String reference, final String typeCode, final String date, 
                          final String amount, final String description) {
            this.reference = reference;
            this.typeCode = typeCode;
            this.date = date;
            this.amount = amount;
            this.description = description;
        }
    }

    /**
     * A non-static inner class, so it reads resources through SaldopayMutasi.this as well as the
     * passed owner. The same array goes to ArrayAdapter, which supplies the row count that getView
     * indexes into items.
     */
    public final class MutasiAdapter extends ArrayAdapter<MutasiItem> {
        public final SaldopayMutasi owner;
        public final MutasiItem[] items;
        /**
         * Same resource as the one given to the super constructor; getView inflates it itself
         * instead of using ArrayAdapter's default binding.
         */
        public final int layoutId = R.layout.inc_row_mutasi;

        public MutasiAdapter(final SaldopayMutasi owner, final MutasiItem[] items) {
            super(owner, R.layout.inc_row_mutasi, items);
            this.owner = owner;
            this.items = items;
        }

        public final class ViewHolder {
            public ImageView icon;
            public TextView typeText;
            public TextView dateText;
            public TextView descriptionText;
            public TextView amountText;
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled. A new row is inflated and its five views cached in a ViewHolder
            // tag once, and a reused row gets its holder back from the tag. Because of this, every
            // branch below must overwrite each view it would otherwise leave showing old data.
            if (convertView == null) {
                LayoutInflater inflater = owner.getLayoutInflater();
                convertView = inflater.inflate(layoutId, parent, false);
                holder = new ViewHolder();

                holder.icon = convertView.findViewById(R.id.IVTipe);
                holder.typeText = convertView.findViewById(R.id.TVTipe);
                holder.dateText = convertView.findViewById(R.id.TVTanggal);
                holder.descriptionText = convertView.findViewById(R.id.TVKeterangan);
                holder.amountText = convertView.findViewById(R.id.TVJumlah);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // position ranges over ArrayAdapter's count for this same array, so it stays within
            // items.
            MutasiItem item = items[position];
            // A non-numeric typeCode throws here. Codes other than 4, 5, 1 and 10 clear the icon,
            // type, description and amount of the inflated or recycled row; only the
            // date is set.
            switch (Integer.parseInt(item.typeCode)) {
                // Worked amount: "1500000" parses to 1500000, "%,d" with Locale.US gives
                // "1,500,000", the comma swap gives "1.500.000", and the row reads "+ Rp.
                // 1.500.000" in green. An amount beyond Integer.MAX_VALUE or with decimals throws
                // NumberFormatException.
                case 4:
                    holder.icon.setImageResource(R.drawable.ic_top_up);
                    holder.icon.setColorFilter(android.graphics.Color.parseColor("#00A400"));
                    holder.typeText.setText(SaldopayMutasi.this.getResources().getString(R.string.TipeMutasiTopUp));
                    holder.descriptionText.setText(SaldopayMutasi.this.getResources().getString(R.string.KeteranganMutasiTopUp));
                    holder.amountText.setText(String.format("+ Rp. %s",
                            String.format(Locale.US, "%,d", Integer.parseInt(item.amount)).replace(',', '.')));
                    holder.amountText.setTextColor(android.graphics.Color.parseColor("#00A400"));
                    break;
                // Same amount formatting as code 4, but with a minus sign and red for the
                // withdrawal type.
                case 5:
                    holder.icon.setImageResource(R.drawable.ic_withdraw);
                    holder.icon.setColorFilter(android.graphics.Color.parseColor("#FF2D2D"));
                    holder.typeText.setText(SaldopayMutasi.this.getResources().getString(R.string.TipeMutasiWithdraw));
                    holder.descriptionText.setText(SaldopayMutasi.this.getResources().getString(R.string.KeteranganMutasiWithdraw));
                    holder.amountText.setText(String.format("- Rp. %s",
                            String.format(Locale.US, "%,d", Integer.parseInt(item.amount)).replace(',', '.')));
                    holder.amountText.setTextColor(android.graphics.Color.parseColor("#FF2D2D"));
                    break;
                case 1:
                    holder.icon.setImageResource(R.drawable.ic_pay_saldopay);
                    holder.icon.setColorFilter(android.graphics.Color.parseColor("#FF7F00"));
                    holder.typeText.setText(SaldopayMutasi.this.getResources().getString(R.string.TipeMutasiPayment));
                    // The payment prefix string and item.description are joined with no separator,
                    // so any space must come from one of them.
                    holder.descriptionText.setText(String.format("%s%s",
                            SaldopayMutasi.this.getResources().getString(R.string.KeteranganMutasiPayment), item.description));
                    holder.amountText.setText(String.format("- Rp. %s",
                            String.format(Locale.US, "%,d", Integer.parseInt(item.amount)).replace(',', '.')));
                    holder.amountText.setTextColor(android.graphics.Color.parseColor("#FF7F00"));
                    break;
                // Shares the green top-up icon and plus sign with code 4, but uses the transfer
                // label and shows the reference, so "TRX9" appears as "#TRX9".
                case 10:
                    holder.icon.setImageResource(R.drawable.ic_top_up);
                    holder.icon.setColorFilter(android.graphics.Color.parseColor("#00A400"));
                    holder.typeText.setText(SaldopayMutasi.this.getResources().getString(R.string.TipeMutasiTransfer));
                    holder.descriptionText.setText(String.format("#%s", item.reference));
                    holder.amountText.setText(String.format("+ Rp. %s",
                            String.format(Locale.US, "%,d", Integer.parseInt(item.amount)).replace(',', '.')));
                    holder.amountText.setTextColor(android.graphics.Color.parseColor("#00A400"));
                    break;
                default:
                    holder.icon.setImageDrawable(null);
                    holder.icon.clearColorFilter();
                    holder.typeText.setText("");
                    holder.descriptionText.setText("");
                    holder.amountText.setText("");
                    break;
            }
            // The date is set for every type code, unknown ones included.
            holder.dateText.setText(item.date);

            return convertView;
        }
    }
}
