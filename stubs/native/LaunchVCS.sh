#!/bin/sh
# STAND-IN for LaunchVCS.exe, the MHX software updater (VCS client) that
# VCSIntegrator starts as <Mhx_home>/LaunchVCS.exe after writing
# <Mhx_home>/VCS/VCS.pro.  It updates nothing: it appends to
# <Mhx_home>/LaunchVCS.log one line saying that it was started and what
# VCS.pro asked (Command, VCSURLPath, CurrentVersion, UserId, ...; not the
# encrypted UserPwd).
home=$(cd "$(dirname "$0")" && pwd)
pro="$home/VCS/VCS.pro"
asked=""
if [ -f "$pro" ]; then
  # java.util.Properties lines: drop comments, undo the escapes of ':' '=' ' '
  asked=$(grep -v -e '^[#!]' -e '^UserPwd=' "$pro" | sed 's/\\\(.\)/\1/g' | sort | tr '\n' ' ')
else
  asked="(no VCS/VCS.pro)"
fi
echo "$(date '+%Y-%m-%d %H:%M:%S') LaunchVCS started: $asked" >> "$home/LaunchVCS.log"
