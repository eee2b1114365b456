package com.lanronix.smscommandernew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsListener extends BroadcastReceiver {

    public SmsListener() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SettingsDatabase handler = new SettingsDatabase(context);
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        String str = "";
        String phoneNumber = "";

        if (bundle != null)
        {
            //---retrieve the SMS message received---
            Object[] pdus = (Object[]) bundle.get("pdus");
            if(pdus != null) {
                msgs = new SmsMessage[pdus.length];
                for(int i=0; i<msgs.length; i++){
                    msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                    str = msgs[i].getDisplayMessageBody();
                    phoneNumber = msgs[i].getOriginatingAddress();
                    for(Command command : handler.getCommands(true)) {
                        if(command.getCommand().equals(str))
                        {
                            if(command.getRestrictSenderNumber() == null)
                            {
                                Intent serv = new Intent(context, ExecuteFunction.class);
                                serv.putExtra("FUNC", String.valueOf(command.getFunction()));

                                switch (command.getFunction())
                                {
                                    case 2: {
                                        serv.putExtra("PASSWD", command.getPasswd());
                                        break;
                                    }

                                    case 4: {
                                        serv.putExtra("LOCATION", command.getLocationReceiver());
                                        break;
                                    }

                                    default:
                                        break;
                                }

                                if(command.getFunction() == 6 || command.getFunction() == 7)
                                    serv.putExtra("LOCATION",phoneNumber);

                                context.startService(serv);

                            } else {
                                Log.d("SENDER NUM: ",command.getRestrictSenderNumber());
                                if (command.getRestrictSenderNumber().equals(phoneNumber)) {
                                    Intent serv = new Intent(context, ExecuteFunction.class);
                                    serv.putExtra("FUNC", String.valueOf(command.getFunction()));

                                    switch (command.getFunction())
                                    {
                                        case 2: {
                                            serv.putExtra("PASSWD", command.getPasswd());
                                            break;
                                        }

                                        case 4: {
                                            serv.putExtra("LOCATION", command.getLocationReceiver());
                                            break;
                                        }

                                        default:
                                            break;
                                    }

                                    if(command.getFunction() == 6 || command.getFunction() == 7)
                                        serv.putExtra("LOCATION",phoneNumber);

                                    context.startService(serv);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
