#!/bin/sh
# Stand-in for the application server's admin scripts, which ui.WASUserValidator runs as
#   serverStatus.sh SERVER -username U -password P, startServer.sh SERVER,
#   stopServer.sh SERVER -username U -password P
# (links to this script; its name says which). The accepted administrator is in
# ../admin.properties; a server is started while the file ../started/SERVER exists.
home=$(cd "$(dirname "$0")/.." && pwd)
. "$home/admin.properties"
server=$1
shift
while [ $# -gt 0 ]; do
	case $1 in
	-username) user=$2; shift ;;
	-password) password=$2; shift ;;
	esac
	shift
done
state="$home/started/$server"
case $(basename "$0") in
startServer.sh)
	mkdir -p "$home/started" && touch "$state"
	echo "ADMU3000I: Server $server is started." ;;
serverStatus.sh|stopServer.sh)
	if [ ! -f "$state" ]; then
		echo "ADMU0509I: The server $server can not be reached; it is not started."
	elif [ "$user" != "$admin_user" ] || [ "$password" != "$admin_password" ]; then
		case $(basename "$0") in
		serverStatus.sh) echo "ADMN0022E: Access denied: user $user is not the administrator." ;;
		*) echo "ADMU4113E: The server $server can not be stopped: the credentials are not valid." ;;
		esac
		exit 1
	elif [ "$(basename "$0")" = stopServer.sh ]; then
		rm -f "$state"
		echo "ADMU4000I: Server $server is stopped."
	else
		echo "ADMU0508I: The server $server is STARTED."
	fi ;;
esac
