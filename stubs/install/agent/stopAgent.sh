#!/bin/sh
# Stand-in for the installed product's agent stop script, which the uninstall flow runs as
# <installLocation>/agent/stopAgent.sh <wasHome>. It prints the application server home it was
# asked to stop the agent for and records it in stopped-for.txt beside this script.
echo "Agent stopped for $1"
echo "$1" > "$(dirname "$0")/stopped-for.txt"
