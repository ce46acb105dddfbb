-- Replacement chat server: a push (a message of type normal) reaches only a user who is online. The
-- unread counts that the backend gives at login stand for those sent while away; chat messages
-- stay stored offline and arrive at the next login.
module:hook("message/offline/handle", function(event)
	if (event.stanza.attr.type or "normal") == "normal" then
		return true;
	end
end, 1);
