package garmevo.infogeonlib.Activity;

import androidx.appcompat.app.AppCompatActivity;

import garmevo.infogeonlib.POJO.ModuleChatDataBean;

import java.util.ArrayList;
import java.util.List;

public class ModuleChatRoomActivity extends AppCompatActivity {
    // TODO(chat)

    static String lastAccessKey;
    static boolean onImageattachsend;
    static String onImageattachsendReplyRef;
    static List<ModuleChatDataBean> chats = new ArrayList<>();
}
