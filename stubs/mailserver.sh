#!/bin/sh
# Starts (start) or stops (stop) the stand-in mail server: Dovecot with stubs/dovecot.conf,
# its mail, users and a self-signed certificate under /tmp/mailstub.
cd "$(dirname "$0")" || exit 1
case "$1" in
start)
	[ -f /tmp/mailstub/run/master.pid ] && kill -0 "$(cat /tmp/mailstub/run/master.pid)" 2>/dev/null && exit 0
	mkdir -p /tmp/mailstub/mail /tmp/mailstub/state && chown mail:mail /tmp/mailstub/mail
	cp users /tmp/mailstub/users
	[ -f /tmp/mailstub/cert.pem ] || openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
		-keyout /tmp/mailstub/key.pem -out /tmp/mailstub/cert.pem 2>/dev/null
	dovecot -c "$PWD/dovecot.conf"
	;;
stop)
	dovecot -c "$PWD/dovecot.conf" stop
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
