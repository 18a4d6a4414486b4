package com.syrorex.android.thsr;

public final class R {
    public static final class array {
        public static final int monthss=0x7f0a0000;
    }
    public static final class color {
        public static final int translucent=0x7f080017;
    }
    public static final class drawable {
        public static final int a001=0x7f020000;
        public static final int b001=0x7f020009;
        public static final int b002=0x7f02000a;
        public static final int b003=0x7f02000b;
        public static final int c001=0x7f02003b;
        public static final int c002=0x7f02003c;
        public static final int c003=0x7f02003d;
        public static final int close_button=0x7f020042;
        public static final int d001=0x7f02005f;
        public static final int d002=0x7f020060;
        public static final int date_spinner=0x7f020062;
        public static final int e001=0x7f02006b;
        public static final int f001a=0x7f02006c;
        public static final int f001b=0x7f02006d;
        public static final int h001=0x7f02006e;
        public static final int h002=0x7f02006f;
        public static final int header_background=0x7f020070;
        public static final int pay_button=0x7f0200bb;
        public static final int table_border=0x7f0200ed;
    }
    public static final class id {
        public static final int buttonClose=0x7f0b0028;
        public static final int buttonPay=0x7f0b0025;
        public static final int editTextCredit1=0x7f0b001f;
        public static final int editTextCredit2=0x7f0b0020;
        public static final int editTextCredit3=0x7f0b0021;
        public static final int editTextCredit4=0x7f0b0022;
        public static final int panelMain=0x7f0b001c;
        public static final int panelWeb=0x7f0b0026;
        public static final int spinnerMonth=0x7f0b0023;
        public static final int spinnerYear=0x7f0b0024;
        public static final int textViewReservation=0x7f0b001d;
        public static final int textViewTotalAmount=0x7f0b001e;
        public static final int webView3D=0x7f0b0027;
    }
    public static final class layout {
        public static final int thsr_dialog=0x7f03001d;
    }
    public static final class string {
        public static final int acceptable_credit_card=0x7f070028;
        public static final int credit_length_error=0x7f07002f;
        public static final int credit_prefix_error=0x7f070030;
        public static final int enter_credit_card=0x7f070029;
        public static final int expiry_day=0x7f07002a;
        public static final int expiry_month_prompt=0x7f07002c;
        public static final int expiry_year_prompt=0x7f07002d;
        public static final int month_year=0x7f07002b;
        public static final int reservation_id=0x7f070026;
        public static final int safety_description=0x7f07002e;
        public static final int thsr_params_error=0x7f070031;
        public static final int total_amount=0x7f070027;
        public static final int waiting=0x7f070025;
    }
    public static final class style {
        public static final int ThsrDialog=0x7f060005;
    }
}
