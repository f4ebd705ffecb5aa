-- RYTL.lua: the Lua API of the page engine, run before any page script.
-- Each module calls the Java class of its name (LuaWindow -> window, LuaTimer -> timer ...) through
-- the luajava primitives of libluajava; scripts call module:function(...). In the signatures '@' is
-- the luaIndex (supplied here), an int given a Lua function gets a callback, and the lower-case
-- letters stand for the classes in T.
local J, P = luajava, "com/zalnolia/emp/"
local T = {s = "Ljava/lang/String;", o = "Ljava/lang/Object;", u = "Ljava/util/Timer;",
	t = "L" .. P .. "lua/java/CLEntity;", m = "L" .. P .. "lua/LuaMetatable;", e = "L" .. P .. "lua/port/Metatable;"}

local function sig(s)
	return (s:gsub("%l", T))
end

-- static methods of class: module:name(...)
local function module(class, list, mod)
	mod = mod or {}
	for name, s in pairs(list) do
		local c, js = P .. class, sig(s)
		mod[name] = function(self, ...) return J.static(c, name, js, ...) end
	end
	return mod
end

-- methods of Java objects: obj:name(...), get(obj) giving the Java object
local function methods(list, get)
	local mt = {}
	for name, s in pairs(list) do
		local js = sig(s)
		mt[name] = function(self, ...) return J.call(get(self), name, js, ...) end
	end
	return mt
end

-- classes used as objects: local o = module:new(); o:name(...)
local function class(class, statics, list)
	local mod, mt, c = module(class, statics), {}, P .. class
	mt.__index = methods(list, function(self) return self.o end)
	function mod:new() return setmetatable({o = J.new(c, "()V")}, mt) end
	return mod
end

-- window:alert(message, button labels..., fn): fn gets the index of the button pressed (0 first)
window = module("lua/LuaWindow", {close = "(@)V", closeKeyboard = "(@)V", hide = "(@II)V", open = "(@s)V",
	setOnPhysKeyListener = "(@I)V", setPhysicalkeyListener = "(s@I)V", showContent = "(@sIII)V",
	showControl = "(@mIIs)V"})
function window:alert(...)
	local msg, fn = {}, nil
	for i = 1, select("#", ...) do
		local v = select(i, ...)
		if type(v) == "function" then fn = v elseif v ~= nil then msg[#msg + 1] = tostring(v) end
	end
	J.static(P .. "lua/LuaWindow", "alert", sig("([o@I)V"), msg, fn)
end

location = module("lua/LuaLocation", {getLastURL = "()s", init = "(@ssssssssss)V", reload = "(@I)V",
	replace = "(@sIIII)V"})

history = module("lua/LuaHistory", {add = "(@s)V", clear = "(@I)V", get = "(@I)s", length = "(@)I"})

document = module("lua/LuaDocument", {createElement = "(@st)e", getElementById = "(@s)e",
	getElementsByClassName = "(@s)[e", getElementsByTagName = "(@s)[e", getElementsByName = "(@s)[e",
	getElementsByProperty = "(@t)[e", getAllEventElements = "(@)[e", getEventElementsByListener = "(@s)[e",
	getEventElementsByName = "(@s)[e", setOnClickListener = "(@I)V", removeOnClickListener = "(@)V",
	setOnBlurListener = "(@I)V", removeOnBlurListener = "(@)V", setOnFocusListener = "(@I)V",
	removeOnFocusListener = "(@)V", setOnChangeListener = "(@I)V", removeOnChangeListener = "(@)V"})

-- element objects (document queries, callbacks): el:getAttribute("name") ...
J.element.__index = methods({addEventListener = "(sIs)V", appendChild = "(m)I", insertBefore = "(mm)I",
	removeChild = "(m)I", getChildren = "()[m", getParent = "()m", getAttribute = "(s)s",
	setAttribute = "(ss)V", getCustomAttribute = "(s)s", setCustomAttribute = "(ss)V",
	getPropertyByName = "(s)s", setPropertyByName = "(ss)V", getStyleByName = "(s)s",
	setStyleByName = "(ss)V", setInnerHTML = "(s)V", setOnClickListener = "(Is)V",
	setOnFocusListener = "(Is)V", setOnBlurListener = "(Is)V", setOnChangeListener = "(Is)V",
	removeOnClickListener = "(s)V", removeOnFocusListener = "(s)V", removeOnBlurListener = "(s)V",
	removeOnChangeListener = "(s)V", removeEventListener = "(s)V", setTouchListener = "(II)V",
	showLoading = "()V", stopLoading = "()V", submit = "()V", getMatrix = "()t", setMatrix = "(t)V",
	addAnnotation = "(ssss)V", setCenter = "(DD)V", setMapType = "(s)V", setMapZoomEnabled = "(I)V",
	setMapScrollEnabled = "(I)V", getAllAnnotations = "()t", getUserLocation = "()[o"},
	function(el) return el end)

emp = module("lua/LuaEMP", {tableLoading = "(ms)V"})

http = class("lua/LuaHttp", {postSyn = "(tss)s"}, {postAsyn = "(tss@II)V", setListener = "(I)V", abort = "()V"})

tls = module("lua/LuaTls", {connect = "(tI@)V"})

utility = module("lua/LuaUtility", {appVerify = "(@I)V", base64Decode = "(s)s", base64DecodeToBytes = "(s)[B",
	escapeURI = "(s)s", unescapeURI = "(s)s", passwordEncryption = "(tt@I)V", tls = "(t@I)V"})
function utility:base64Encode(v)
	return J.static(P .. "lua/LuaUtility", "base64Encode", sig(type(v) == "string" and "(s)s" or "([B)s"), v)
end

database = class("lua/LuaDatabase", {addData = "(ss)I", insertData = "(ss)I", updateData = "(ss)I",
	getData = "(s)s", deleteData = "(s)I"}, {open = "(s)V", exec = "(s)t", close = "()V"})

kv = module("lua/LuaKV", {get = "(s)o", del = "(s)Z", putString = "(ss)Z", putInt = "(sI)Z",
	putBoolean = "(sZ)Z", putTable = "(st)Z"})

file = module("lua/LuaFile", {isExist = "(@s)Z", read = "(@ss)o", readH5 = "(@ss)o", remove = "(s)V"})
function file:write(path, content)
	J.static(P .. "lua/LuaFile", "write", sig(type(content) == "string" and "(ss)V" or "(s[B)V"), path, content)
end

json = module("lua/LuaJson", {jsonFromObject = "(t)s", objectFromJSON = "(s)t"})

-- timer:startTimer(fn, periodMs, repeat (0 once), delayMs) -> timer; timer:stopTimer(timer)
timer = module("lua/LuaTimer", {startTimer = "(@IIII)u", stopTimer = "(u)V"})

system = module("lua/LuaSystem", {getInfo = "(s)s", isJailBroken = "()Z", openURL = "(@s)V"})

audio = class("lua/LuaAudio", {getMaxVolume = "()I", getVolume = "()I", setVolume = "(I)V"},
	{load = "(@s)Z", play = "(II)V", pause = "()V", resume = "()V", stop = "()V", dispose = "()V"})

video = class("lua/LuaVideo", {}, {load = "(@s)Z", play = "(It)V", pause = "()V", resume = "()V", stop = "()V",
	dispose = "()V"})

gps = class("lua/LuaGPS", {}, {startUpdateLocation = "(@)V", setListener = "(I)V", stopUpdateLocation = "()V",
	dispose = "()V"})

accelerometer = module("lua/LuaAccelerometer", {setAccelerometerInterval = "(@I)V", setListener = "(@I)V",
	startAccelerometer = "()V", stopAccelerometer = "()V"})

animation = module("lua/LuaAnimation", {newAnimation = "(@I)o", newFrames = "(t)o", add = "(om)V",
	play = "(@o)V", stop = "(@o)V", setCurve = "(oI)V", setDuration = "(o@I)V", setFrame = "(ot)V",
	setRepeatCount = "(oI)V", setStartListener = "(o@I)V", setStopListener = "(o@I)V"})

transition = module("lua/LuaTransition", {alpha = "(mDD)V", from = "(mt)V", to = "(mtD)V", matrix = "(mtI)V",
	rotate = "(mDsD)V", scale = "(mDDD)V", scaleX = "(mDD)V", scaleY = "(mDD)V", skew = "(mDDD)V",
	skewX = "(mDD)V", skewY = "(mDD)V", translate = "(mDDD)V", translateX = "(mDD)V", translateY = "(mDD)V",
	setCurve = "(mI)V", setRepeatCount = "(mI)V", setStartListener = "(m@I)V", setStopListener = "(m@I)V"})

gesture = module("lua/LuaGesture", {setTapListener = "(m@I)V", setLongTapListener = "(m@I)V",
	setSwipeListener = "(m@I)V", setScaleListener = "(m@I)V", setDragListener = "(m@I)V",
	setRotationListener = "(m@I)V", getAngle = "(FFFF)D"})

offline = module("lua/LuaOffline", {update_resource = "(@t)V", update_desc = "(@It)V", update_hash = "(@It)V",
	setResReadAppName = "(s)V", mustDownload = "()V", download = "(@I)V", getDownloadList = "()V",
	downfile = "(ss@I)V", downOptionalFile = "(@sIt)V", checkOfflineFile = "(ss)Z",
	checkOfflineFileWithLocal = "(ss)Z", checkOfflineFileWithServer = "(ss)Z",
	checkOfflineFileWithLocalH5 = "(ss)Z", checkOfflineFileWithServerH5 = "(ss)Z", commentOfFile = "(ss)s",
	removeOfflineFile = "(s)Z", removeOptionalFile = "(ss)Z", remove = "(s)Z", version = "()F",
	getServerDesc = "()s", optDownloadJson = "()s", optDownloadDescInLocal = "()s",
	optDownloadJsonInLocal = "()s", getOptInfoInServer = "(s)t", getOptInfoInLocal = "(s)t"})

xmpp = module("lua/LuaXMPP", {startService = "(ss)V", stopService = "()Z", setPubSubListener = "(@I)V",
	setSubEnabled = "(tII)V", getNewestMsg = "(s)V", getMoreMsg = "(ssII)V", clearOldMsg = "(s)Z",
	isFinished = "(Is)Z"})

corp = module("lua/LuaCorp", {install = "(s@I)V", isInstalled = "(s)Z", launch = "(s)V"})

qrcode = module("qrcode/lua/LuaQRCode", {open = "(@I)V"})
