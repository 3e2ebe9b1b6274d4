/*
 * Shows a non-cancelable dialog for choosing a post's publication and expiration date and time,
 * writing each choice straight into the Post's string fields. showAlert inflates the layout, binds
 * the four text views and wires them to date and time pickers. The picker callbacks format values
 * as dd/MM/yyyy and HH:mm, store them on the post and refresh the matching view through the show
 * helpers. Either button ends in notifyDateUpdated, which posts a BusEvent.UpdateDate on the
 * application bus; Cancelar blanks all four fields first. showAlert must run before any show
 * helper, since those helpers use the views and layout it assigns.
 */
package br.lanvevo.livecom.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.event.BusEvent;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.StringUtils;

import java.util.Calendar;

public class AlertPostDateTime {

    private Context context;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * Captured once when the object is created; the time pickers open at this hour and minute and
     * empty hour fields default to it, so it does not advance while the dialog stays open.
     */
    private Calendar currentTime = Calendar.getInstance();
    private Post post;
    private LayoutInflater inflater;
    private TextView eData, eHora, pData, pHora;
    private View layout_2;

    public AlertPostDateTime(Context context, Post post) {
        this.context = context;
        this.post = post;
        this.inflater = LayoutInflater.from(context);
    }

    public void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        layout_2 = inflater.inflate(R.layout.dialog_data_publicacao, null);
        builder.setView(layout_2);
        builder.setTitle(R.string.agendamento);

        pData = (TextView) layout_2.findViewById(R.id.pData);
        pHora = (TextView) layout_2.findViewById(R.id.pHora);
        eData = (TextView) layout_2.findViewById(R.id.eData);
        eHora = (TextView) layout_2.findViewById(R.id.eHora);

        builder.setPositiveButton(R.string.concluir, onClickConcluir());
        builder.setNegativeButton(R.string.cancelar, onClickCancelar());

        // Existing values are shown only when both the date and the hour are non-empty; a post
        // with only a date keeps the layout's default text.
        boolean isEditingPostPublication = (post != null) &&
                StringUtils.isNotEmpty(post.dataPublicacao) && StringUtils.isNotEmpty(post.horaPublicacao);
        boolean isEditingPostExpiration = (post != null) &&
                StringUtils.isNotEmpty(post.dataExpiracao) && StringUtils.isNotEmpty(post.horaExpiracao);

        if (isEditingPostPublication) {
            showHoraPublicacao();
            showDataPublicacao();
        }

        if (isEditingPostExpiration) {
            showHoraExpiracao();
            showDataExpiracao();
        }

        // The false/true flag chooses whether a picker writes the publication fields or the
        // expiration fields.
        pData.setOnClickListener(onClickData(false));

        pHora.setOnClickListener(onClickHora(false));

        eData.setOnClickListener(onClickData(true));

        eHora.setOnClickListener(onClickHora(true));

        AlertDialog dialog = builder.create();
        // Back presses and outside taps do not close the dialog; only Concluir or Cancelar do, and
        // both send the update event.
        dialog.setCancelable(false);
        dialog.show();
    }

    @NonNull
    private View.OnClickListener onClickHora(final boolean isExpire) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens in 24-hour mode at the creation-time hour and minute, not at
                // the hour already stored on the post.
                timePickerDialog = new TimePickerDialog(context,
                        onTimeSet(),
                        currentTime.get(Calendar.HOUR_OF_DAY),
                        currentTime.get(Calendar.MINUTE),
                        true);
                timePickerDialog.show();
            }

            @NonNull
            private TimePickerDialog.OnTimeSetListener onTimeSet() {
                return new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        if(isExpire) {
                            // Each part is padded by setTime, so 9 hours and 5 minutes is stored
                            // as "09:05".
                            post.horaExpiracao = setTime(hourOfDay) + ":" + setTime(minute);
                            showHoraExpiracao();
                        } else {
                            post.horaPublicacao = setTime(hourOfDay) + ":" + setTime(minute);
                            showHoraPublicacao();
                        }
                    }
                };
            }
        };
    }

    @NonNull
    private View.OnClickListener onClickData(final boolean isExpire) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog = new DatePickerDialog(context,
                        onDateSet(), post.ano, post.mes - 1, post.diaDoMes);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The minimum is now less one second, so today stays selectable while earlier
                    // days are blocked; setMinDate exists only from Honeycomb on.
                    datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                }
                datePickerDialog.show();
            }

            @NonNull
            private DatePickerDialog.OnDateSetListener onDateSet() {
                return new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        if(isExpire) {
                            // monthOfYear is zero-based, so one is added: day 5 with month index 2
                            // becomes "05/03/" followed by the unpadded year.
                            post.dataExpiracao = setTime(dayOfMonth) + "/" + setTime(monthOfYear +1) + "/" + year;
                            showDataExpiracao();
                            // Showing the hour after a date is picked fills an empty hour with the
                            // captured current time, so a chosen date always comes with an hour.
                            showHoraExpiracao();
                        } else {
                            post.dataPublicacao = setTime(dayOfMonth) + "/" + setTime(monthOfYear +1) + "/" + year;
                            showDataPublicacao();
                            showHoraPublicacao();
                        }
                    }
                };
            }
        };
    }

    @NonNull
    private DialogInterface.OnClickListener onClickCancelar() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelar discards scheduling entirely, including values the post already held
                // before the dialog opened.
                post.dataPublicacao = "";
                post.horaPublicacao = "";

                post.dataExpiracao = "";
                post.horaExpiracao = "";

                notifyDateUpdated(dialog);
            }
        };
    }

    @NonNull
    private DialogInterface.OnClickListener onClickConcluir() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                notifyDateUpdated(dialog);
            }
        };
    }

    private void notifyDateUpdated(DialogInterface dialog) {
        //Avisando sobre a alteração de data
        BusEvent.UpdateDate e = new BusEvent.UpdateDate();
        // Only the publication date is copied onto the event; listeners must read the other values
        // from the shared Post.
        e.dataPublicacao = post.dataPublicacao;
        LivecomApplication.getInstance().getBus().post(e);
        dialog.dismiss();
    }

    private void showDataExpiracao() {
        eData.setText(post.dataExpiracao);
        eData.setTextColor(ContextCompat.getColor(context, R.color.livecom_azul_10));
    }

    private void showDataPublicacao() {
        pData.setText(post.dataPublicacao);
        pData.setTextColor(ContextCompat.getColor(context, R.color.livecom_azul_10));
    }

    private void showHoraExpiracao() {
        // An empty hour defaults to the hour and minute captured at creation, and that default is
        // written back to the post, not only displayed.
        if (StringUtils.isEmpty(post.horaExpiracao)) {
            post.horaExpiracao = setTime(currentTime.get(Calendar.HOUR_OF_DAY)) + ":" + setTime(currentTime.get(Calendar.MINUTE));
        }
        eHora.setText(post.horaExpiracao);
        eHora.setTextColor(ContextCompat.getColor(context, R.color.livecom_azul_10));
        // Makes the expiration hour row visible once an expiration date or hour has been set.
        showView(layout_2, R.id.viewExpirarHora);
    }

    private void showHoraPublicacao() {
        if (StringUtils.isEmpty(post.horaPublicacao)) {
            post.horaPublicacao = setTime(currentTime.get(Calendar.HOUR_OF_DAY)) + ":" + setTime(currentTime.get(Calendar.MINUTE));
        }
        pHora.setText(post.horaPublicacao);
        pHora.setTextColor(ContextCompat.getColor(context, R.color.livecom_azul_10));
        showView(layout_2, R.id.viewPublibcarHora);
    }

    private void showView(View v, int id) {
        // A null view or an id of -1 does nothing, and a child that is not found is skipped.
        if (v != null && id != -1) {
            View line = v.findViewById(id);
            if (line != null) {
                line.setVisibility(View.VISIBLE);
            }
        }
    }

    private String setTime(int date) {
        // Pads values under 10 with a leading zero: 7 gives "07", while 12 stays "12".
        return date < 10 ? "0" + date : String.valueOf(date);
    }

}
