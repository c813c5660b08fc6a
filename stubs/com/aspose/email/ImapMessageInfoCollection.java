// Stand-in for the mail library com.aspose.email, which no registry here serves: only the members this program calls, the work handed on to javax.mail.
package com.aspose.email;

import java.util.ArrayList;

public class ImapMessageInfoCollection extends ArrayList<ImapMessageInfo> {

	public ImapMessageInfo get_Item(int index) {
		return get(index);
	}
}
