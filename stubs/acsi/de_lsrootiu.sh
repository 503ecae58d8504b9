#!/bin/sh
# Stand-in for the deployment engine's root-IU lister, which DetectTKLM runs at the fixed path
# /usr/ibm/common/acsi/bin/de_lsrootiu.sh: copy this script there (as root). It prints the listing
# kept in the file that the DE_LISTING setting (an environment variable) names.
[ -f "$DE_LISTING" ] || { echo "de_lsrootiu: no listing file in DE_LISTING" >&2; exit 1; }
cat "$DE_LISTING"
