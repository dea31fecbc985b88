#!/bin/bash
# Builds the stand-ins of stubs/native into target/native:
#   libMhxDialer.so (also as MhxDialer.dll)  for RasConnect  (Windows dial-up library)
#   librtftp.so                               for RTFTP       (native rtftp library)
#   LaunchVCS.exe                             for VCSIntegrator (software updater)
# With a folder argument (an Mhx_home) it also puts MhxDialer.dll and
# LaunchVCS.exe there:   bash stubs/native/build.sh mhxhome
set -e
[ -z "$1" ] || dest=$(mkdir -p "$1" && cd "$1" && pwd)
root=$(cd "$(dirname "$0")/../.." && pwd)
cd "$root"
[ -n "$JAVA_HOME" ] && [ -f "$JAVA_HOME/include/jni.h" ] || JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
out=target/native
mkdir -p $out/include $out/classes
# the JNI headers, from the Java classes that declare the natives
javac -nowarn -encoding ISO-8859-1 -h $out/include -d $out/classes -sourcepath src/main/java \
  src/main/java/com/sydatro/mhx/util/RasConnect.java src/main/java/com/elrirex/rtftp/util/RTFTP.java \
  2>$out/javac.log || { cat $out/javac.log; exit 1; }
cflags="-shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -I$out/include"
gcc $cflags stubs/native/MhxDialer.c -o $out/libMhxDialer.so -ldl
gcc $cflags stubs/native/rtftp.c -o $out/librtftp.so
cp $out/libMhxDialer.so $out/MhxDialer.dll
install -m 755 stubs/native/LaunchVCS.sh $out/LaunchVCS.exe
if [ -n "$1" ]; then
  cp $out/MhxDialer.dll "$dest/MhxDialer.dll"
  install -m 755 stubs/native/LaunchVCS.sh "$dest/LaunchVCS.exe"
fi
echo "native stand-ins built in $out"
