package com.artifex.mupdfdemo;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class style {
        public static final int AppTheme=0x7f090052;
    }
    public static final class string {
        public static final int accept=0x7f060047;
        public static final int app_name=0x7f06002e;
        public static final int cancel=0x7f060073;
        public static final int cannot_open_buffer=0x7f060074;
        public static final int cannot_open_document=0x7f060075;
        public static final int cannot_open_document_Reason=0x7f060076;
        public static final int cannot_open_file_Path=0x7f060077;
        public static final int choose_value=0x7f060079;
        public static final int copied_to_clipboard=0x7f060080;
        public static final int copy=0x7f060081;
        public static final int copy_text=0x7f060082;
        public static final int copy_text_to_the_clipboard=0x7f060083;
        public static final int delete=0x7f060085;
        public static final int dismiss=0x7f060093;
        public static final int document_has_changes_save_them_=0x7f060095;
        public static final int draw_annotation=0x7f060097;
        public static final int edit_annotations=0x7f06009a;
        public static final int enter_password=0x7f06009b;
        public static final int entering_reflow_mode=0x7f06009c;
        public static final int fill_out_text_field=0x7f06009f;
        public static final int format_currently_not_supported=0x7f0600a3;
        public static final int highlight=0x7f0600b2;
        public static final int ink=0x7f0600b3;
        public static final int leaving_reflow_mode=0x7f0600b8;
        public static final int more=0x7f0600d8;
        public static final int no=0x7f0600da;
        public static final int no_further_occurrences_found=0x7f0600db;
        public static final int no_media_hint=0x7f0600dc;
        public static final int no_media_warning=0x7f0600dd;
        public static final int no_text_selected=0x7f0600de;
        public static final int not_supported=0x7f0600e0;
        public static final int nothing_to_save=0x7f0600e1;
        public static final int okay=0x7f0600e3;
        public static final int outline_title=0x7f0600e4;
        public static final int parent_directory=0x7f0600e9;
        public static final int picker_title_App_Ver_Dir=0x7f0600ed;
        public static final int print=0x7f0600ee;
        public static final int print_failed=0x7f0600ef;
        public static final int save=0x7f0600fc;
        public static final int search=0x7f0600fd;
        public static final int search_backwards=0x7f060101;
        public static final int search_document=0x7f060102;
        public static final int search_forwards=0x7f060103;
        public static final int searching_=0x7f060105;
        public static final int select=0x7f060106;
        public static final int select_text=0x7f060107;
        public static final int strike_out=0x7f06010c;
        public static final int text_not_found=0x7f06011a;
        public static final int toggle_links=0x7f060122;
        public static final int toggle_reflow_mode=0x7f060123;
        public static final int underline=0x7f06012b;
        public static final int version=0x7f06012f;
        public static final int yes=0x7f060130;
    }
    public static final class layout {
        public static final int buttons=0x7f03002a;
        public static final int main=0x7f030062;
        public static final int outline_entry=0x7f03007f;
        public static final int picker_entry=0x7f030088;
        public static final int print_dialog=0x7f030089;
        public static final int textentry=0x7f03009a;
    }
    public static final class id {
        public static final int acceptButton=0x7f0d0126;
        public static final int annotType=0x7f0d0125;
        public static final int cancelAcceptButton=0x7f0d0124;
        public static final int cancelAnnotButton=0x7f0d0115;
        public static final int cancelDeleteButton=0x7f0d011b;
        public static final int cancelMoreButton=0x7f0d011f;
        public static final int cancelSearch=0x7f0d0110;
        public static final int copyTextButton=0x7f0d0121;
        public static final int deleteButton=0x7f0d011d;
        public static final int deleteLabel=0x7f0d011c;
        public static final int docNameText=0x7f0d0109;
        public static final int editAnnotButton=0x7f0d0122;
        public static final int highlightButton=0x7f0d0116;
        public static final int icon=0x7f0d0169;
        public static final int info=0x7f0d012a;
        public static final int inkButton=0x7f0d0119;
        public static final int linkButton=0x7f0d010a;
        public static final int lowerButtons=0x7f0d0127;
        public static final int moreButton=0x7f0d010e;
        public static final int name=0x7f0d023e;
        public static final int outlineButton=0x7f0d010c;
        public static final int page=0x7f0d0226;
        public static final int pageNumber=0x7f0d0129;
        public static final int pageSlider=0x7f0d0128;
        public static final int printButton=0x7f0d0120;
        public static final int reflowButton=0x7f0d010b;
        public static final int searchBack=0x7f0d0112;
        public static final int searchButton=0x7f0d010d;
        public static final int searchForward=0x7f0d0113;
        public static final int searchText=0x7f0d0111;
        public static final int strikeOutButton=0x7f0d0118;
        public static final int switcher=0x7f0d0107;
        public static final int title=0x7f0d000b;
        public static final int topBar0Main=0x7f0d0108;
        public static final int topBar1Search=0x7f0d010f;
        public static final int topBar2Annot=0x7f0d0114;
        public static final int topBar3Delete=0x7f0d011a;
        public static final int topBar4More=0x7f0d011e;
        public static final int topBar5Accept=0x7f0d0123;
        public static final int underlineButton=0x7f0d0117;
        public static final int webview=0x7f0d023f;
    }
    public static final class drawable {
        public static final int busy=0x7f0200a0;
        public static final int button=0x7f0200a1;
        public static final int darkdenim3=0x7f0200fa;
        public static final int ic_annot=0x7f02011b;
        public static final int ic_annotation=0x7f02011c;
        public static final int ic_arrow_left=0x7f02011e;
        public static final int ic_arrow_right=0x7f02011f;
        public static final int ic_arrow_up=0x7f020120;
        public static final int ic_cancel=0x7f020122;
        public static final int ic_check=0x7f020123;
        public static final int ic_clipboard=0x7f020124;
        public static final int ic_dir=0x7f020125;
        public static final int ic_doc=0x7f020126;
        public static final int ic_highlight=0x7f020128;
        public static final int ic_link=0x7f02012a;
        public static final int ic_list=0x7f02012b;
        public static final int ic_magnifying_glass=0x7f02012d;
        public static final int ic_more=0x7f02012e;
        public static final int ic_pen=0x7f02012f;
        public static final int ic_print=0x7f020130;
        public static final int ic_reflow=0x7f020131;
        public static final int ic_select=0x7f020132;
        public static final int ic_share=0x7f020133;
        public static final int ic_strike=0x7f020134;
        public static final int ic_trash=0x7f020135;
        public static final int ic_underline=0x7f020136;
        public static final int ic_updir=0x7f020137;
        public static final int page_num=0x7f020163;
        public static final int search=0x7f02018c;
        public static final int seek_progress=0x7f02018e;
        public static final int seek_thumb=0x7f02018f;
        public static final int tiled_background=0x7f0201b9;
    }
    public static final class color {
        public static final int busy_indicatorlib=0x7f0b000a;
        public static final int button_normallib=0x7f0b000b;
        public static final int button_pressedlib=0x7f0b000c;
        public static final int canvaslib=0x7f0b000d;
        public static final int page_indicatorlib=0x7f0b0030;
        public static final int seek_progresslib=0x7f0b0039;
        public static final int seek_thumblib=0x7f0b003a;
        public static final int text_border_focusedlib=0x7f0b003c;
        public static final int text_border_normallib=0x7f0b003d;
        public static final int text_border_pressedlib=0x7f0b003e;
        public static final int text_normallib=0x7f0b003f;
        public static final int text_pressedlib=0x7f0b0040;
        public static final int toolbarlib=0x7f0b0041;
    }
    public static final class animator {
        public static final int info=0x7f050000;
        public static final int pagezoom_in=0x7f050001;
        public static final int pagezoom_out=0x7f050002;
    }
}
